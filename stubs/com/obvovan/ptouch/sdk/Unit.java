/*
 * Stand-in for the label-printer SDK's Unit (com.obvovan.ptouch.sdk): the unit of custom paper sizes.
 */
package com.obvovan.ptouch.sdk;

public enum Unit {
    Mm
}
