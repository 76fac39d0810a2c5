/*
 * Stand-in for the web page's own log store: the SQLite database that the JavaScript side writes through its
 * SQLite plugin (table "logs": id, category, timestamp, module, message, insertedAt, data). The native code
 * only reads it (Diagnostics sendLogs, the manage-space screen's export and copy).
 */
package webside;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class WebLogDatabase {

    /** Creates the database file if missing, with the table, and stores one log line as the web page would. */
    public static void log(Context context, String databaseName, String category, String module, String message,
                           String dataJson) {
        try (SQLiteDatabase db = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS logs (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT,"
                    + " timestamp TEXT, module TEXT, message TEXT, insertedAt INTEGER, data TEXT)");
            long now = System.currentTimeMillis();
            ContentValues row = new ContentValues();
            row.put("category", category);
            row.put("timestamp", new java.util.Date(now).toInstant().toString());
            row.put("module", module);
            row.put("message", message);
            row.put("insertedAt", now);
            row.put("data", dataJson);
            db.insert("logs", null, row);
        }
    }
}
