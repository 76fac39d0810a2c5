/*
 * Exports the rows of a SQLite log table whose insertedAt is at or after a cutoff as one JSON
 * array, written into a zip file with a single entry, and returns the zip's relative path.
 * createLogFile sets the file name's extension to zip and gets a writable descriptor from
 * StorageAccess in the internal or external folder. It then opens the database, streams each row
 * as a JSON object and reports progress through the Feedback callback. A ColumnIndexCache is
 * shared by all rows of one export and cleared at the end. zipFile separately compresses an
 * existing file into a caller-supplied stream.
 */
package cloud.elnoria.drive.plugins.utility.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;

import androidx.collection.ArrayMap;

import cloud.elnoria.drive.plugins.utility.storage.StorageAccess;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class LogUtils
{
    private static final MlfServiceAdapter.ILogger LOG = MlfServiceAdapter.getInstance().getLogger();
    private static final String LOG_TAG = "LogUtils";
    public static final String EXTERNAL_PATH = "Dorderix" + File.separator + "Logs" + File.separator + "Drive";
    private static final String INTERNAL_PATH = "ma_logsData";
    private static final String EXTENSION_ZIP = "zip";

    /**
     * Throws if the database file is missing or any write fails, while a row that fails to convert
     * is only logged and skipped. For example, zipFilename "logs.txt" with asPrivateData false
     * gives EXTERNAL_PATH, a separator, then "logs.zip".
     */
    public static String createLogFile(Activity activity, String dbName, String dbTable, String zipFilename, long lastDateCollected, boolean asPrivateData, Feedback progress)
        throws Exception
    {
        SQLiteDatabase db = null;
        String path = null;

        ColumnIndexCache cache = new ColumnIndexCache();

        zipFilename = changeExtension(zipFilename, EXTENSION_ZIP);
        path = asPrivateData ? INTERNAL_PATH : EXTERNAL_PATH;

        StorageAccess dataAccess = new StorageAccess(activity);

        try(ParcelFileDescriptor fd = dataAccess.getWriteFileDescriptor(path, zipFilename, asPrivateData);
            ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fd.getFileDescriptor()), 8192)))
        {
            // The single entry inside the archive has the same name as the archive, for example
            // "logs.zip" holds an entry "logs.zip".
            ZipEntry entry = new ZipEntry(zipFilename);
            entry.setTime(System.currentTimeMillis());
            zip.putNextEntry(entry);

            db = LogUtils.openDatabase(activity, dbName);
            // The export only reads, and the finally block ends this transaction without marking
            // it successful.
            db.beginTransaction();

            // The table name is escaped by quoteIdentifier, and the cutoff is a long written
            // straight into the SQL. Sorting by id after insertedAt keeps rows with equal
            // insertedAt in a fixed order.
            String sql = "SELECT * FROM " + quoteIdentifier(dbTable) + " WHERE insertedAt >= " + lastDateCollected + " ORDER BY insertedAt ASC, id ASC";
            try (Cursor log = db.rawQuery(sql, null))
            {
                long total = log.getCount();
                long lastFeedbackUpdate = System.currentTimeMillis();
                progress.sendFeedback("processing", 0, total);

                write(zip, "[");
                // The separator becomes a comma only after an object is written, so skipped rows
                // never leave a leading or doubled comma.
                String separator = "";

                while (log.moveToNext())
                {
                    String json;
                    try
                    {
                        // Every field except data is quoted as a JSON string. The data column is
                        // inserted raw, so it must already hold JSON text; a null there becomes
                        // the literal null. A comma goes before every object except the first one
                        // written.
                        json = separator + "{" +
                            quote("category", log.getString(cache.getColumnIndex(log, "category"))) +
                            quote("timestamp", log.getString(cache.getColumnIndex(log, "timestamp"))) +
                            quote("module", log.getString(cache.getColumnIndex(log, "module"))) +
                            quote("message", log.getString(cache.getColumnIndex(log, "message"))) +
                            quote("insertedAt", log.getString(cache.getColumnIndex(log, "insertedAt"))) +
                            JSONObject.quote("data") + ":" + log.getString(cache.getColumnIndex(log, "data")) +
                            "}";

                        // Positions are zero-based, so progress goes out at rows 0, 100, 200 and
                        // so on, or whenever more than one second has passed since the last
                        // update.
                        long current = log.getPosition();
                        long now = System.currentTimeMillis();

                        if (current % 100 == 0 || (now - lastFeedbackUpdate > 1000))
                        {
                            progress.sendFeedback("processing", current, total);
                            lastFeedbackUpdate = now;
                        }
                    }
                    catch (Exception ex)
                    {
                        LOG.e(LOG_TAG, "ERROR converting log data to JSON: " + ex.getMessage(), ex);
                        continue;
                    }

                    // Written outside the inner try, so a stream error is not skipped as a bad row
                    // but reaches the outer catch and aborts the export.
                    write(zip, json);
                    separator = ",";
                }

                write(zip, "]");
            }
        }
        catch (Exception e)
        {
            // Only the message is logged before the exception is rethrown. The finally block still
            // closes the database.
            LOG.e(LOG_TAG, e.getMessage());
            throw e;
        }
        finally
        {
            // db stays null when the failure comes before openDatabase returns, for example when
            // the descriptor cannot be opened.
            if (db != null)
            {
                if (db.inTransaction())
                {
                    db.endTransaction();
                }

                db.close();
            }

            cache.clear();
        }

        // Relative to the chosen storage root, for example "ma_logsData/logs.zip" when
        // asPrivateData is true.
        return String.format("%s%s%s", path, File.separator, zipFilename);
    }

    private static void write(ZipOutputStream zip, String text) throws IOException
    {
        // Uses the platform default charset, which is UTF-8 on Android.
        byte[] data = text.getBytes();
        zip.write(data, 0, data.length);
    }

    private static String quoteIdentifier(String identifier)
    {
        // Embedded double quotes are doubled, so my"log becomes "my""log".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String quote(String key, String value)
    {
        // Each pair ends with a comma, which is only valid because the data pair is always written
        // last. A null value becomes an empty JSON string.
        return JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
    }

    /**
     * Opens read-write but never creates the file; a missing file throws first.
     */
    private static SQLiteDatabase openDatabase(Context context, String dbFile) throws Exception
    {
        SQLiteDatabase database = null;
        File dbPath = context.getDatabasePath(dbFile);

        if (!dbPath.exists())
        {
            LOG.d(LOG_TAG, "SQLite db DOES NOT EXIST: " + dbPath.getAbsolutePath());
            throw new Exception("database does not exist: " + dbPath.getAbsolutePath());
        }
        else
        {
            LOG.d(LOG_TAG, "Opening SQLite db: " + dbPath.getAbsolutePath());

            database = SQLiteDatabase.openDatabase(
                dbPath.getAbsolutePath(),
                null,
                SQLiteDatabase.OPEN_READWRITE);
        }

        return database;
    }

    /**
     * Only the part after the last dot is replaced: "a.b.txt" becomes "a.b.zip" and "logs" becomes
     * "logs.zip".
     */
    private static String changeExtension(String filename, String newExtension)
    {
        String name = filename;
        if (name.contains("."))
        {
            name = name.substring(0, filename.lastIndexOf('.'));
        }

        name += "." + newExtension;
        return name;
    }

    public static void zipFile(File inputFile, FileOutputStream outputStream) throws Exception
    {
        // Closing zipStream also closes outputStream. Both streams are closed on errors too.
        try (ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(outputStream, 8192));
             InputStream inputStream = new FileInputStream(inputFile))
        {
            // The entry is named after the input file without its directory, and the data is
            // copied in 1024-byte chunks.
            ZipEntry zipEntry = new ZipEntry(inputFile.getName());
            zipEntry.setTime(System.currentTimeMillis());
            zipStream.putNextEntry(zipEntry);

            byte[] buffer = new byte[1024];
            int count;

            while ((count = inputStream.read(buffer)) != -1)
            {
                zipStream.write(buffer, 0, count);
            }
        }
    }

    public interface Feedback
    {
        /**
         * createLogFile passes "processing" as the message, the zero-based row position as current
         * and the row count as max.
         */
        void sendFeedback(String message, long current, long max);
    }

    /**
     * Lives for one export only, because column indexes belong to a single cursor's result set.
     */
    private static class ColumnIndexCache
    {
        private final ArrayMap<String, Integer> mMap = new ArrayMap<>();


        Integer getColumnIndex(Cursor cursor, String columnName) {
            // Checks with containsKey, so an index of -1 for a missing column is cached like any
            // other result.
            if (!mMap.containsKey(columnName)) {
                mMap.put(columnName, cursor.getColumnIndex(columnName));
            }
            return mMap.get(columnName);
        }

        public void clear() {
            mMap.clear();
        }
    }
}
