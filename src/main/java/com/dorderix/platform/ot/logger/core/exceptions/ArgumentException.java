package com.dorderix.platform.ot.logger.core.exceptions;

/**
 * Thrown when an argument key has no known type prefix.
 */
public class ArgumentException extends Exception {

    public ArgumentException() {
        super("argument key has no known type prefix");
    }
}
