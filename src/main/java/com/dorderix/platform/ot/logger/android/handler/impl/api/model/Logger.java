package com.dorderix.platform.ot.logger.android.handler.impl.api.model;

/**
 * The "logger" part of a LogDTO: which logger, its version and thread wrote the log.
 */
public class Logger {

    private String name;
    private String version;
    private String thread_name;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setThread_name(String thread_name) {
        this.thread_name = thread_name;
    }
}
