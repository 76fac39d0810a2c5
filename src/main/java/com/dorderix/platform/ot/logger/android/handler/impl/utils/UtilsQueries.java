/*
 * Builds SQLite statement text for the log table, which callers then run. Rows move through status
 * codes: setPendingToIngestQuery marks newer rows 2, getLogsByStatusQuery selects 2 by default,
 * and getUpdateIngestionResultQuery or the id-range queries then set 1 on success or 3 on failure.
 * Only the create, select-all and insert builders take a table name; the rest target LogEntity.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.utils;

import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;

import java.util.Locale;

public class UtilsQueries {

    public static String getCreationTableQuery(String tableName){

        // Column order matches the insert in getQueryInsertLogEntity; event_id is assigned by
        // SQLite.
        return String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS '%s' (event_id INTEGER PRIMARY KEY AUTOINCREMENT, date1 TEXT, message TEXT, log_level INTEGER, tags TEXT, attributes TEXT, ingestion_attempts INTEGER, status INTEGER, throwable TEXT);", tableName);
    }

    public static String getAllLogsQuery(String tableName){
        return String.format(Locale.getDefault(), "SELECT * FROM '%s' ", tableName);
    }

    public static String getQueryInsertLogEntity(LogEntity logEntityToSave, String tableName){

        String arguments = "( '%s', '%s', %d, '%s', '%s', %d, %d, '%s');";
        String sql =  "INSERT INTO %s" +  " (date1, message, log_level, tags, attributes, ingestion_attempts, status, throwable) VALUES " + arguments;

        // Text values are escaped and quoted, numbers go in unquoted, and the table name is
        // inserted as given.
        return String.format(Locale.getDefault(), sql, tableName, escapeSqlString(logEntityToSave.date), escapeSqlString(logEntityToSave.message), logEntityToSave.logLevel, escapeSqlString(logEntityToSave.tags), escapeSqlString(logEntityToSave.attributes), logEntityToSave.ingestion, logEntityToSave.status, escapeSqlString(logEntityToSave.throwable));
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static String getIngestionQuery (int attempts, String date) {
        // Sets the attempt count on every row dated after that day, not on a single row.
        return String.format(Locale.getDefault(),

                "UPDATE LogEntity SET ingestion_attempts = %d WHERE date1 > DATE('%s');",attempts, date);
    }


    public static String getDeleteByIdQuery(int id){
        return String.format(Locale.getDefault(),
                "DELETE FROM LogEntity WHERE event_id = '%d'", id);
    }


    public static String getDeleteLogsByIdRangeQuery(int fromId, int toId){

        // Both bounds are exclusive, so (5, 9) deletes ids 6 to 8; the quoted numbers still
        // compare as integers because of the column's INTEGER affinity.
        return String.format(Locale.getDefault()
                ,"DELETE FROM LogEntity WHERE event_id > '%d' AND event_id < '%d' ", fromId, toId);
    }

    public static String getDeleteByStatusQuery(int status){
        return String.format(Locale.getDefault()
                ,"DELETE FROM LogEntity WHERE status = '%d' ", status);
    }



    public static String getQueryCleanLogsByDateAndNotIngested(String date){

        // DATE() keeps only the day of its argument, so the date1 text is compared with a day
        // string; rows with status 2 are kept whatever their age.
        return String.format(Locale.getDefault(),
                "DELETE FROM LogEntity WHERE status != 2 AND date1 < DATE('%s');", date);
    }

    public static String setPendingToIngestQuery(String date){

        // Rows already at 1 or 2 are left alone, so rows at any other status, such as 3, are
        // marked again.
        return String.format(Locale.getDefault(),
                "UPDATE LogEntity SET status = 2 WHERE date1 > DATE('%s') AND status != 1 AND status != 2;", date);
    }

    public static String getUpdateIngestionResultQuery(boolean isSuccess){

        int statusToChange = !isSuccess ? 3 : 1;

        return String.format(Locale.getDefault(), "UPDATE LogEntity SET status = %d WHERE status = 2;",
                statusToChange);
    }


    public static String getLogsFromDateQuery(String date){

        return String.format(Locale.getDefault(), "SELECT * FROM LogEntity WHERE  date1 > DATE(\"" + date + "\")", date);
    }
    public static String getDeleteLogsOlderThanDate(String date){

        return String.format(Locale.getDefault(), "DELETE FROM LogEntity WHERE date1 < DATE(\"%s\")" , date);
    }


    public static String getLogsByStatusQuery(int...statuses){

        StringBuilder query = new StringBuilder("SELECT * FROM LogEntity WHERE status = ");

        if (statuses == null || statuses.length == 0){
            query.append("2");
            return query.toString();
        }

        for (int i = 0; i < statuses.length; i++){
            // Example: (1, 3) gives "... WHERE status = 1 OR status = 3"; no arguments select
            // status 2.
            query.append(statuses[i]);

            if (i + 1 < statuses.length){
                query.append(" OR status = ");
            }
        }

        return query.toString();
    }

    public static String getIngestionFailedQuery (int fromID, int toID) {
        // Both bounds are inclusive here: (5, 9) marks ids 5 to 9, unlike the exclusive delete
        // range.
        return String.format(Locale.getDefault(),
                "UPDATE LogEntity SET status = 3 WHERE event_id >= '%d' AND event_id <= '%d'", fromID, toID);
    }


    public static String getIngestionSuccessQuery (int fromID, int toID) {
        return String.format(Locale.getDefault(),
                "UPDATE LogEntity SET status = 1 WHERE event_id >= '%d' AND event_id <= '%d'", fromID, toID);
    }

}
