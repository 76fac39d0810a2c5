/*
 * Checks the logger handlers: LogCatHandler drops entries below the configured level and writes
 * the rest under its own tag, and LogServiceHandler posts an entry to a local backend with the
 * entry's severity. DBHandler deletes only stored logs older than a date and closes every cursor
 * it opens. Its callback results are awaited through a CompletableFuture.
 */
package com.dorderix.platform.ot.logger.android.handler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.configuration.DataDogLogConfiguration;
import com.dorderix.platform.ot.logger.android.handler.impl.configuration.LogCatLogConfiguration;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.DBResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.IDatabaseCallback;
import com.dorderix.platform.ot.logger.core.Logger;
import com.dorderix.platform.ot.logger.core.enums.Level;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The handlers a caller adds to a Logger. */
@RunWith(RobolectricTestRunner.class)
public class LogCatHandlerTest {

    @Test
    public void entriesFromItsLevelOnAreWrittenToLogcatAtTheirLevel() {
        LogCatLogConfiguration configuration = new LogCatLogConfiguration();
        // With INFO as the default level, the DEBUG entry is dropped.
        configuration.setDefaultLogLevel(Level.INFO.getValue());
        Logger logger = new Logger(configuration);
        logger.addHandler(new LogCatHandler(configuration));
        logger.log(Level.DEBUG.getValue(), "T", "debug", null, null);
        logger.log(Level.INFO.getValue(), "T", "info", null, null);
        logger.log(Level.ERROR.getValue(), "T", "error", null, null);
        // Logcat tag is always LogCatHandler, whatever tag the caller passed, and each entry keeps
        // its own priority.
        assertEquals(Arrays.asList(new ShadowLog.LogItem(Log.INFO, "LogCatHandler", "info", null),
                new ShadowLog.LogItem(Log.ERROR, "LogCatHandler", "error", null)), ShadowLog.getLogsForTag("LogCatHandler"));
    }

    @Test
    public void serviceHandlerSendsAnEntryWithItsOwnLevel() throws Exception {
        backend.Backend server = backend.Backend.instance();
        // Points the logger at the local backend; the URL ends with a slash.
        System.setProperty("logger.backendUrl", server.url() + "/");
        // Counting first means entries received before this test are ignored.
        int received = server.intakeLogs.size();
        Logger logger = new Logger(new DataDogLogConfiguration());
        logger.addHandler(new LogServiceHandler());
        logger.log(Level.WARN.getValue(), "T", "warned", null, null);
        // Waits up to 100 × 50 ms, or 5 s, for one new entry.
        for (int i = 0; i < 100 && server.intakeLogs.size() == received; i++) Thread.sleep(50);
        // Severity comes from the logged WARN, not from a default of the configuration.
        assertEquals("WARN", new JSONObject(server.intakeLogs.get(received)).getString("severity"));
    }

    /**
     * response::complete serves as the callback, so the future completes with the DBResponse; the
     * test fails if none arrives within 10 s.
     */
    private static DBResponse await(Consumer<IDatabaseCallback> call) throws Exception {
        CompletableFuture<DBResponse> response = new CompletableFuture<>();
        call.accept(response::complete);
        return response.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void dbHandlerDeletesOnlyLogsOlderThanTheDateAndClosesWhatItReads() throws Exception {
        List<Cursor> cursors = new ArrayList<>();
        // Returning itself as the application context keeps this wrapper in use; its cursor
        // factory records every cursor the handler's queries create.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
                return super.openOrCreateDatabase(name, mode, (db, driver, table, query) -> {
                    cursors.add(new SQLiteCursor(driver, table, query));
                    return cursors.get(cursors.size() - 1);
                });
            }
        };
        DBHandler handler = new DBHandler(context);
        handler.log(Level.ERROR.getValue(), "stored", null);
        long day = 24 * 60 * 60 * 1000L;
        // A cutoff two days back leaves the entry just logged in place.
        await(callback -> handler.deleteLogsBeforeDate(new Date(System.currentTimeMillis() - 2 * day), callback));
        assertEquals("stored", await(handler::logAllEntries).getLogs().get(0).message);
        // A cutoff two days ahead deletes it, so the next read reports no logs.
        await(callback -> handler.deleteLogsBeforeDate(new Date(System.currentTimeMillis() + 2 * day), callback));
        assertEquals(DBResponse.ResultOperation.SUCCESS_NO_LOGS, await(handler::logAllEntries).getResult());
        // The two reads made the two cursors, and both were closed.
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed() && cursors.get(1).isClosed());
    }
}
