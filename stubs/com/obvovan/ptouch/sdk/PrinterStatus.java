/*
 * Stand-in for the label-printer SDK's PrinterStatus (com.obvovan.ptouch.sdk): the outcome of a printer operation.
 */
package com.obvovan.ptouch.sdk;

public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode;

    PrinterStatus(PrinterInfo.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
