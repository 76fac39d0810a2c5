package com.dorderix.platform.ot.logger.core;

import com.dorderix.platform.ot.logger.android.retriever.DBRetriever;
import com.dorderix.platform.ot.logger.core.enums.ArgumentType;
import com.dorderix.platform.ot.logger.core.model.Argument;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the library: builds a LogEntry for each call and hands it to every handler that
 * accepts its level. The configuration given here is the one handlers and the service share, so
 * changes made through getConfiguration() reach them all.
 */
public class Logger {

    private final ILogConfiguration configuration;
    private final List<IHandler> handlers = new CopyOnWriteArrayList<>();
    private DBRetriever retriever;

    public Logger(ILogConfiguration configuration) {
        this.configuration = configuration;
    }

    public ILogConfiguration getConfiguration() {
        return configuration;
    }

    public void addHandler(IHandler handler) {
        handlers.add(handler);
    }

    public void setRetriever(DBRetriever retriever) {
        this.retriever = retriever;
    }

    /**
     * Marks the stored logs for sending through the retriever, if one is set.
     */
    public void retrieve() {
        if (retriever != null) {
            retriever.retrieve();
        }
    }

    /**
     * Detaches the handlers and the retriever: a stopped logger stores and sends nothing.
     */
    public void stopService() {
        handlers.clear();
        retriever = null;
    }

    /**
     * Attribute keys may carry a type prefix ("t.application_name"); a key without a known prefix
     * is a custom attribute named by the whole key.
     */
    public void log(int level, String tag, String message, Throwable exception, Map<String, String> attributes) {
        List<Argument> arguments = new ArrayList<>();
        if (attributes != null) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                arguments.add(toArgument(attribute.getKey(), attribute.getValue()));
            }
        }
        LogEntry entry = new LogEntry(level, tag, message, exception, arguments, null);
        for (IHandler handler : handlers) {
            if (handler.isLoggable(level)) {
                handler.log(entry);
            }
        }
    }

    private static Argument toArgument(String key, String value) {
        int dot = key.indexOf('.');
        if (dot > 0) {
            String prefix = key.substring(0, dot);
            for (ArgumentType type : ArgumentType.values()) {
                if (type.getValue().equals(prefix)) {
                    return new Argument(prefix, key.substring(dot + 1), value);
                }
            }
        }
        return new Argument(ArgumentType.CUSTOM_ATTRIBUTE.getValue(), key, value);
    }
}
