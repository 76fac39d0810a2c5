/*
 * Declares the persistence contract for LogEntity records: save, update, read all or by
 * date-string bounds, and delete by date.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db;

import java.util.List;

public interface LogDAO {

    void saveLog(LogEntity log);

    void update(LogEntity log);

    List<LogEntity> getAll();

    List<LogEntity> getLogsFromDate(String from);

    List<LogEntity> getLogsFromDateRange(String from, String to);

    void deleteOlderLogsOfDate(String to);
}
