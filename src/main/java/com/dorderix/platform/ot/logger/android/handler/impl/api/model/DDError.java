package com.dorderix.platform.ot.logger.android.handler.impl.api.model;

/**
 * The "error" part of a LogDTO: the throwable's text.
 */
public class DDError {

    private final String stack;

    public DDError(String stack) {
        this.stack = stack;
    }
}
