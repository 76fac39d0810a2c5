/*
 * Wraps one process-wide logger that, once started, sends entries to a database handler and keeps
 * a service handler for background tasks; before start or after stop, loggers print to Android's
 * Log instead. start must run first: it builds the Logger, DBHandler, DBRetriever and
 * ServiceHandler from one RoomLogConfiguration and reads common attributes from the package
 * manager. The running flag gates updateConfiguration, getLogEntries, executeServiceTasks and
 * logging, so calls made while stopped do nothing, answer with an empty JSONArray, or fall back to
 * Log. Loggers from getLogger read the adapter's running flag, logger and common attributes
 * through the enclosing instance, and stop clears them.
 */
package cloud.elnoria.drive.plugins.utility.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorderix.platform.ot.logger.android.handler.impl.DBHandler;
import com.dorderix.platform.ot.logger.android.handler.impl.ServiceHandler;
import com.dorderix.platform.ot.logger.android.handler.impl.configuration.RoomLogConfiguration;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.DBResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;
import com.dorderix.platform.ot.logger.android.retriever.DBRetriever;
import com.dorderix.platform.ot.logger.core.Logger;
import com.dorderix.platform.ot.logger.core.enums.Level;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;

/**
 * Adapter for the Dorderix MLF logging library.
 */
public class MlfServiceAdapter {

  public static final int DEFAULT_LIMIT = 250;
  public static final int DEFAULT_RETENTION_DAYS = 7;
  /**
   * Starting level given to the configuration in start; updateConfiguration can replace it.
   */
  public static final int DEFAULT_LOG_LEVEL = Level.ERROR.getValue();
  /**
   * Delay handed to ServiceHandler.startService when updateConfiguration asks for service tasks.
   */
  public static final long DEFAULT_EXECUTION_DELAY = 5000;
  private static final String LOG_TAG = "MlfServiceAdapter";
  /**
   * Created eagerly at class load, so getInstance needs no locking and returns this one object.
   */
  private static MlfServiceAdapter instance = new MlfServiceAdapter();

  /**
   * Application name and version read in start and cleared by stop. They are copied into a
   * logger's attributes each time it receives a non-null attribute map.
   */
  private final HashMap<String, String> commonAttributes = new HashMap<>();
  private final Gson gson = new GsonBuilder().create();

  /**
   * True between a completed start and the next stop. updateConfiguration, getLogEntries,
   * executeServiceTasks and the inner loggers read it outside the synchronized methods.
   */
  private boolean running = false;

  private Logger logger;
  private ServiceHandler serviceHandler;
  private DBHandler dbHandler;
  private Context context;

  private MlfServiceAdapter() {
    // nothing to do
  }

  public static MlfServiceAdapter getInstance() {
    return instance;
  }

  /**
   * Does nothing if already running, so repeated calls keep the first context and configuration.
   */
  public synchronized void start(Context applicationContext) {
    if (!running) {
      try {
        this.context = applicationContext;

        // set the default configuration
        RoomLogConfiguration configuration = new RoomLogConfiguration(DEFAULT_LOG_LEVEL,
                                                                      DEFAULT_RETENTION_DAYS);
        configuration.setAppId(this.context.getPackageName());

        // get an MLF logger
        this.logger = new Logger(configuration);

        // add the database handler
        this.dbHandler = new DBHandler(this.context, configuration);
        // The DB handler receives entries through the logger, and getLogEntries and
        // executeServiceTasks also query it directly.
        this.logger.addHandler(this.dbHandler);

        // add the retriever to get the logs back
        this.logger.setRetriever(new DBRetriever(this.context, configuration));

        // Not attached to the logger; it is only started and stopped through this adapter.
        this.serviceHandler = new ServiceHandler(this.context, configuration);

        // Set before the package lookup, so a NameNotFoundException below leaves the adapter
        // running with no common attributes or only some of them.
        this.running = true;

        // get common information
        PackageManager pm = this.context.getPackageManager();
        final String packageName = this.context.getPackageName();
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);

        this.commonAttributes.put("t.application_name", (String) pm.getApplicationLabel(applicationInfo));
        this.commonAttributes.put("t.application_version", pm.getPackageInfo(packageName, 0).versionName);
      } catch (PackageManager.NameNotFoundException e) {
        Log.e(LOG_TAG, "Error in start", e);
      }
    }
  }

  public synchronized void stop() {
    if (this.running) {
      // Cleared first, so inner loggers switch to Log and the other methods become no-ops before
      // the handlers are released.
      this.running = false;

      try {
        // The service stops before the logger, and both stop before the references are nulled. If
        // either call throws, the fields stay set while running stays false, and a later start
        // overwrites them.
        this.serviceHandler.stopService(this.context);
        this.logger.stopService();

        this.serviceHandler = null;
        this.logger = null;
        this.dbHandler = null;
        this.context = null;

        this.commonAttributes.clear();
      } catch (Exception e) {
        Log.e(LOG_TAG, "Error in stop", e);
      }
    }
  }

  /**
   * Not synchronized; it changes the configuration held by the logger and is ignored while
   * stopped.
   */
  public void updateConfiguration(String environment,
                                  String deviceId,
                                  int daysHoldingLogs,
                                  int defaultLogLevel,
                                  long serviceInterval,
                                  boolean executeServiceTasks) {
    if (this.running) {
      try {
        this.logger.getConfiguration().setEnvironment(environment);
        this.logger.getConfiguration().setDeviceId(deviceId);
        this.logger.getConfiguration().setDaysHoldingLogs(daysHoldingLogs);
        this.logger.getConfiguration().setDefaultLogLevel(defaultLogLevel);

        // Zero or negative keeps the current interval, while the four values above are set
        // unconditionally, nulls included.
        if (serviceInterval > 0) {
          this.logger.getConfiguration().setServiceInterval(serviceInterval);
        }

        if (executeServiceTasks) {
          // Starts the service after DEFAULT_EXECUTION_DELAY with no retrieve and no deletion.
          executeServiceTasks(false, 0L, DEFAULT_EXECUTION_DELAY);
        }
      } catch (Exception e) {
        Log.e(LOG_TAG, "Error in updateConfiguration", e);
      }
    }
  }

  /**
   * Answers through callback. It gives an empty array when stopped, when the query call throws, or
   * on an error or null response, and otherwise a page of entries serialized by Gson.
   */
  public void getLogEntries(long timestamp, int pageIndex, int pageSize, int logLevel,
                            Consumer<JSONArray> callback) {
    if (this.running) {
      try {
        // timestamp is epoch milliseconds, passed to getLogsFromDate as a Date.
        final Date date = new Date(timestamp);

        this.dbHandler.getLogsFromDate(date, (dbResponse) -> {
          JSONArray logsResult = new JSONArray();

          if (dbResponse != null) {
            if (dbResponse.getResult() == DBResponse.ResultOperation.ERROR) {
              Log.e(LOG_TAG, dbResponse.getErrors());
            } else {
              try {
                List<LogEntity> logs = dbResponse.getLogs();
                // Reverses, in place, the list held by the response, before paging.
                Collections.reverse(logs);

                // newest entries first, the page at pageIndex of pageSize entries
                // A pageSize of 0 yields an empty array. A negative pageSize or pageIndex makes
                // subList throw, and the catch below turns that into an empty result.
                int from = Math.min(pageIndex * pageSize, logs.size());
                // Example: with 10 entries, pageIndex 1 and pageSize 4 give from 4 and entries 4
                // to 7. pageIndex 3 gives from 10 and an empty page.
                logs = logs.subList(from, Math.min(from + pageSize, logs.size()));

                // Gson writes the entity list as JSON text, which JSONArray then parses; a failure
                // here leaves logsResult empty.
                logsResult = new JSONArray(this.gson.toJson(logs));
              } catch (Exception ex) {
                Log.e(LOG_TAG, "getLogEntries", ex);
              }
            }
          }

          // Reached for every response, errors and nulls included, which get the empty array.
          callback.accept(logsResult);
        });
      } catch (Throwable ex) {
        // Throwable is caught, so errors thrown by the query call still reach callback with an
        // empty array.
        Log.e(LOG_TAG, "getLogEntries", ex);
        callback.accept(new JSONArray());
      }
    } else {
      callback.accept(new JSONArray());
    }
  }

  /**
   * deleteLogsBefore is in epoch milliseconds, and zero or less skips deletion. While running, the
   * service is started on every call, whatever the other two arguments are.
   */
  public void executeServiceTasks(boolean retrieve, long deleteLogsBefore, long delayed) {
    if (this.running) {
      try {
        if (retrieve) {
          // Runs before deletion and the service start; if it throws, neither of those happens.
          this.logger.retrieve();
        }

        if (deleteLogsBefore > 0) {
          final Date deleteDate = new Date(deleteLogsBefore);

          Log.d(LOG_TAG, String.format(Locale.US, "executeServiceTasks deleting logs before: %s", deleteDate));

          // The deletion result arrives through this callback and is only written to the debug
          // log.
          this.dbHandler.deleteLogsBeforeDate(deleteDate, (response) -> {
            Log.d(LOG_TAG, String.format(Locale.US, "executeServiceTasks delete result: %s", response.getResult()));
          });
        }

        // Reached even when retrieve is false and nothing is deleted. An exception from an earlier
        // step skips it.
        this.serviceHandler.startService(this.context, delayed);
      } catch (Exception ex) {
        Log.e(LOG_TAG, String.format(Locale.US, "executeServiceTasks: %s", ex.getMessage()), ex);
      }
    }
  }

  /**
   * Each call builds a new inner logger with its own attribute map, bound to this adapter's state.
   */
  public ILogger getLogger() {
    return new MlfLoggerAdapter();
  }

  /**
   * Only the e overloads and the second log overload take a Throwable. args, when present, are
   * used as String.format arguments for msg.
   */
  public interface ILogger {
    void setAttributes(HashMap<String, String> attributes);

    void log(int level, String tag, String msg, HashMap<String, String> attributes,
             Object... args);

    void log(int level, String tag, String msg, HashMap<String, String> attributes,
             Throwable exception, Object... args);

    void v(String tag, String msg, Object... args);

    void v(String tag, String msg, HashMap<String, String> attributes,
           Object... args);

    void d(String tag, String msg, Object... args);

    void d(String tag, String msg, HashMap<String, String> attributes, Object... args);

    void i(String tag, String msg, Object... args);

    void i(String tag, String msg, HashMap<String, String> attributes, Object... args);

    void w(String tag, String msg, Object... args);

    void w(String tag, String msg, HashMap<String, String> attributes, Object... args);

    void e(String tag, String msg, Object... args);

    void e(String tag, String msg, Throwable exception, Object... args);

    void e(String tag, String msg, HashMap<String, String> attributes,
           Object... args);

    void e(String tag, String msg, HashMap<String, String> attributes,
           Throwable exception, Object... args);
  }

  /**
   * Attributes persist in this instance across calls, so an entry carries every key set on this
   * logger so far.
   */
  private class MlfLoggerAdapter implements ILogger {

    /**
     * Only grows: keys are added or overwritten, never removed.
     */
    private final HashMap<String, String> attributes = new HashMap<>();

    private void internalLog(int level, String tag, String msg,
                             Throwable exception) {
      // An entry whose tag and msg are both empty or null is dropped.
      if (!TextUtils.isEmpty(tag) || !TextUtils.isEmpty(msg)) {
        if (MlfServiceAdapter.this.running) {
          try {
            // Sends this logger's accumulated attributes; the per-call map was already merged in
            // by setAttributes.
            MlfServiceAdapter.this.logger.log(level, tag, msg, exception, this.attributes);
          } catch (Exception e) {
            Log.e(LOG_TAG, "Error in log", e);
          }
        } else {
          // While stopped, attributes are dropped and only ERROR keeps the exception. A level
          // matching none of the five branches prints nothing.
          if (level == Level.VERBOSE.getValue()) {
            Log.v(tag, msg);
          } else if (level == Level.DEBUG.getValue()) {
            Log.d(tag, msg);
          } else if (level == Level.INFO.getValue()) {
            Log.i(tag, msg);
          } else if (level == Level.WARN.getValue()) {
            Log.w(tag, msg);
          } else if (level == Level.ERROR.getValue()) {
            if (exception == null) {
              Log.e(tag, msg);
            } else {
              Log.e(tag, msg, exception);
            }
          }
        }
      }
    }

    @Override
    public void setAttributes(HashMap<String, String> attributes) {
      if (attributes != null) {
        // Common attributes go in first, so a caller key of the same name wins. A null map skips
        // both steps, and after stop the common map is empty, so nothing common is added.
        this.attributes.putAll(commonAttributes);
        this.attributes.putAll(attributes);
      }
    }

    @Override
    public void log(int level, String tag, String msg,
                    HashMap<String, String> attributes, Object... args) {
      this.log(level, tag, msg, attributes, null, args);
    }

    @Override
    public void log(int level, String tag, String msg,
                    HashMap<String, String> attributes, Throwable exception,
                    Object... args) {
      // Merged before formatting, so the attributes are kept even if the entry is later dropped
      // for an empty tag and msg.
      this.setAttributes(attributes);
      String formattedMessage = msg;
      if (args != null && args.length > 0) {
        try {
          // Formats only when there are arguments, using the default locale, so a msg containing %
          // with no args is logged as is. Example: "%d files" with 3 gives "3 files"; with "x"
          // String.format throws and the raw "%d files" is logged.
          formattedMessage = String.format(msg, args);
        } catch (Exception e) {
          Log.e(LOG_TAG, "Format exception, using unformatted message", e);
        }
      }

      this.internalLog(level, tag, formattedMessage, exception);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
      // Null attributes leave the accumulated map as it was.
      this.v(tag, msg, null, args);
    }

    @Override
    public void v(String tag, String msg, HashMap<String, String> attributes,
                  Object... args) {
      this.log(Level.VERBOSE.getValue(), tag, msg, attributes, args);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
      this.d(tag, msg, null, args);
    }

    @Override
    public void d(String tag, String msg, HashMap<String, String> attributes, Object... args) {
      this.log(Level.DEBUG.getValue(), tag, msg, attributes, args);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
      this.i(tag, msg, null, args);
    }

    @Override
    public void i(String tag, String msg, HashMap<String, String> attributes, Object... args) {
      this.log(Level.INFO.getValue(), tag, msg, attributes, args);
    }

    @Override
    public void w(String tag, String msg, Object... args) {
      this.w(tag, msg, null, args);
    }

    @Override
    public void w(String tag, String msg, HashMap<String, String> attributes, Object... args) {
      this.log(Level.WARN.getValue(), tag, msg, attributes, args);
    }

    @Override
    public void e(String tag, String msg, Object... args) {
      // Passes null for both attributes and exception, which reaches the overload that takes both.
      this.e(tag, msg, null, null, args);
    }

    @Override
    public void e(String tag, String msg, Throwable exception, Object... args) {
      this.e(tag, msg, null, exception, args);
    }

    @Override
    public void e(String tag, String msg, HashMap<String, String> attributes,
                  Object... args) {
      this.e(tag, msg, attributes, null, args);
    }

    @Override
    public void e(String tag, String msg, HashMap<String, String> attributes,
                  Throwable exception, Object... args) {
      this.log(Level.ERROR.getValue(), tag, msg, attributes, exception, args);
    }

  }

}
