/*
 * Stand-in for the navigator app's client library: its ISO-8601 UTC date adapter for Gson. It is the project's
 * own adapter under the library's name.
 */
package com.bluedotsolutions.elnoria.navigator.typeadapters;

public class UtcDateTypeAdapter extends cloud.elnoria.drive.plugins.xrs.typeadapters.UtcDateTypeAdapter {
    public UtcDateTypeAdapter(boolean writeMillis) {
        super(writeMillis);
    }
}
