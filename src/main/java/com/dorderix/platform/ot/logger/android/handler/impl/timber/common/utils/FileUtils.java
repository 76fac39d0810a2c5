/*
 * Joins path fragments into one string with a single '/' at each join, trimming every fragment and
 * adding a separator only when neither side of the join already has one.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.timber.common.utils;

/**
 * FileUtils class.
 *
 */
public final class FileUtils {

    public static final String UNIX_SEPARATOR = "/";

    private FileUtils() {
    }

    /**
     * Combine paths.
     *
     * @param paths   the paths
     * @return the combined path
     */
    public static String combinePath(String... paths) {
        StringBuilder builder = new StringBuilder();
        boolean hasEndingSeparator = false;
        // Each part is trimmed first, so a null part throws; for example "a/", "/b", "c" gives
        // "a/", then "a/b" (the leading slash is dropped because one already ends the text), then
        // "a/b/c".
        for (String path : paths) {
            path = path.trim();
            if (builder.length() == 0) {
                builder.append(path);
            } else if (path.length() == 0) {
                // empty parts are skipped and keep the previous separator state
                continue;
            } else {
                if (hasEndingSeparator) {
                    if (path.startsWith(UNIX_SEPARATOR)) {
                        // A part that is only "/" adds nothing, and the result still counts as
                        // ending with a separator for the next part.
                        if (path.length() > 1) {
                            builder.append(path.substring(1));
                        }
                    } else {
                        builder.append(path);
                    }
                } else {
                    if (path.startsWith(UNIX_SEPARATOR)) {
                        builder.append(path);
                    } else {
                        builder.append(UNIX_SEPARATOR).append(path);
                    }
                }
            }
            hasEndingSeparator = path.endsWith(UNIX_SEPARATOR);
        }
        return builder.toString();
    }
}
