package com.dorderix.platform.ot.logger.android.retriever;

import android.content.Context;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.DBHandler;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;

/**
 * Marks the stored logs of the last seven days that are not sent yet as pending to ingest, so the
 * next Alarm run sends them.
 */
public class DBRetriever {

    private static final String TAG = "DBRetriever";
    private final Context context;
    private final ILogConfiguration configuration;

    public DBRetriever(Context context, ILogConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public void retrieve() {
        final DBHandler dbHandler = new DBHandler(context);
        dbHandler.setToBeIngested(response -> {
            Log.d(TAG, "logs marked to be ingested: " + response.getResult() + " " + response.getErrors());
            dbHandler.closeDB();
        });
    }
}
