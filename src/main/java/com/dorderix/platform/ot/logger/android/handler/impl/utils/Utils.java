/*
 * Converts log records between the core LogEntry, the stored LogEntity row and the LogDTO batches
 * sent out, plus helpers for dates, levels, stack traces, connectivity and DBResponse results.
 * Arguments are stored as text: getListStringFromListArguments writes each as "type.name:value",
 * convertStringArrayToBDStringFormat joins them with commas, and getListArgumentsFromString splits
 * them back. New entities get the current time as UTC text in DATA_DOG_DATE_FORMAT, which
 * getBlocksOfArraysLogs parses back when building DTOs. All members are static and hold no mutable
 * state.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.api.model.DDError;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.LogDTO;
import com.dorderix.platform.ot.logger.android.handler.impl.api.model.Logger;
import com.dorderix.platform.ot.logger.android.handler.impl.configuration.DataDogLogConfiguration;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.DBResponse;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.Ingestion;
import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;
import com.dorderix.platform.ot.logger.core.enums.Level;
import com.dorderix.platform.ot.logger.core.model.Argument;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class Utils {
    private static final String TAG = Utils.class.getName();
    // The quoted 'Z' is plain text, so no zone is written or read; each formatter's own time zone
    // decides which clock reading is shown.
    private static final String DATA_DOG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String SERVICE_CONFIGURATION = "service_config";
    public static final String EMPTY_STRING = "";

    public static String convertStringArrayToBDStringFormat(List<String> strings) {

        if (strings == null || strings.size() == 0) {
            return EMPTY_STRING;
        }
        StringBuilder stringBuilder = new StringBuilder();

        // Blank items are skipped and the last comma is removed, so ["a", " ", "b"] becomes "a,b";
        // null or empty lists give "".
        for (int i = 0; i < strings.size(); i++) {

            if (!isStringEmpty(strings.get(i))) {
                stringBuilder.append(strings.get(i) + ",");
            }
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    public static String formatDateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATA_DOG_DATE_FORMAT);
        return sdf.format(date);
    }

    public static Date formatDateToStringUTC(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATA_DOG_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Prints the instant as UTC clock text, then formatStringToDate reads that text in the
        // default zone, so the result carries the UTC reading as local time: at UTC+2, 12:00 local
        // becomes a Date for 10:00 local, which formatDateToString then prints as
        // "...T10:00:00.000Z".
        return formatStringToDate(sdf.format(date));
    }

    public static Date formatStringToDate(String date) {
        SimpleDateFormat dateSDF = new SimpleDateFormat(DATA_DOG_DATE_FORMAT);

        try {
            return dateSDF.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only after a parse failure, so callers get null for malformed text.
        return null;
    }

    // A null entry still produces a row: level WTF, empty texts and "throwable" as its stack text.
    // Ingestion attempts start at 0.
    public static LogEntity generateLogEntityFromLogEntry(LogEntry logEntry) {

        Integer ingestionAttempts = 0;
        if (logEntry == null) {
            Log.d(TAG, "log entry is null ");
            return new LogEntity(Utils.formatDateToString(Utils.formatDateToStringUTC(new Date())), EMPTY_STRING, Level.WTF.getValue(), EMPTY_STRING, EMPTY_STRING,
                    ingestionAttempts, Ingestion.CREATED.getValue(), "throwable");
        }

        // Arguments become one comma-joined "type.name:value" string, and a null throwable is
        // stored as "no exception" by getStackTrace.
        return new LogEntity(Utils.formatDateToString(Utils.formatDateToStringUTC(new Date())), logEntry.getMessage(),
                logEntry.getSeverity(),
                logEntry.getTag(),
                Utils.convertStringArrayToBDStringFormat(Utils.getListStringFromListArguments(logEntry.getArguments())),
                ingestionAttempts,
                Ingestion.CREATED.getValue(),
                getStackTrace(logEntry.getThrowable()));

    }

    public static List<LogEntry> getListOfLogsEntryFromLogEntityList(List<LogEntity> logEntities) {

        List<LogEntry> logEntryList = new ArrayList<>();
        if (logEntities == null || logEntities.size() == 0) {
            return logEntryList;
        }
        for (LogEntity logEntity : logEntities) {
            logEntryList.add(generateLogEntryFromLogEntity(logEntity));
        }

        return logEntryList;
    }

    public static LogEntry generateLogEntryFromLogEntity(LogEntity logEntity) {
        // The stored stack text becomes the message of a new Throwable, so the original exception
        // type is lost and the new object's own trace is from this call; logEntity must be
        // non-null.
        return new LogEntry(logEntity.logLevel,
                logEntity.tags,
                logEntity.message,
                new Throwable(logEntity.throwable),
                getListArgumentsFromString(logEntity.attributes),
                logEntity.date);
    }

    // Each entry must look like "type.name:value", as written by getListStringFromListArguments;
    // entries are split only at a comma that starts the next "type.name:", and the value is all
    // after the first ':', so values may hold ',' and ':'. The three Argument fields are taken in
    // that order. An entry without ':' or '.' makes the indexing throw; empty text (no arguments)
    // gives an empty list.
    public static List<Argument> getListArgumentsFromString(String s) {

        if (isStringEmpty(s)) {
            return new ArrayList<>();
        }
        // Example: "t.k:a,b,u.n:5" splits into "t.k:a,b" and "u.n:5", since the comma before "b"
        // is not followed by "x.y:".
        List<String> strings = Arrays.asList(s.split(",(?=[^,:.]+\\.[^,:]+:)"));
        List<Argument> argumentList = new ArrayList<>();
        for (String string : strings) {

            String[] argument = string.split(":", 2);
            // A name holding '.' is cut short: "t.a.b:v" gives type "t" and name "a".
            String[] argumentType = argument[0].split("\\.");
            argumentList.add(new Argument(argumentType[0], argumentType[1], argument[1]));

        }
        return argumentList;
    }

    public static List<String> getListStringFromListArguments(List<Argument> arguments) {

        List<String> stringsArgument = new ArrayList<>();
        if (arguments != null) {
            for (int index = 0; index < arguments.size(); index++) {
                stringsArgument.add(arguments.get(index).getArgumentType() + "." + arguments.get(index).getName() + ":" + arguments.get(index).getValue());
            }
        }
        return stringsArgument;
    }

    public static boolean isStringEmpty(String text) {
        return text == null || text.length() == 0 || text.trim().length() == 0;
    }

    public static LogEntity getHardcodedLogEntity() {
        Integer serviceId = 1;
        // Fixed sample row: 1 fills the level and both integer slots after attributes, and the
        // date is local text, not the UTC-shifted text used by generateLogEntityFromLogEntry.
        return new LogEntity(formatDateToString(new Date()), "test_serv2", serviceId, "tags", "attr", serviceId, serviceId, "");
    }

    public static boolean isInternetConnectionAvailable(Context context) {

        // Only checks that the active network uses a known transport, not actual reachability
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network nw = connectivityManager.getActiveNetwork();

        if (nw == null) {
            return false;
        }
        NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
        boolean haveConnectedWifi = actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean haveConnectedMobile = actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Any one of Wi-Fi, cellular, Ethernet or Bluetooth on the active network gives true.
        return actNw != null && (haveConnectedWifi || haveConnectedMobile || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));

    }

    public static boolean isLogSavable(LogEntity logEntity) {

        return logEntity.ingestion == Ingestion.PENDING_T0_INGEST.getValue() ? false : (logEntity.status >= 1 || logEntity.logLevel >= Level.ERROR.getValue()) ? true : false;
    }

    public static Date get7DaysOldDate() {
        return getXDaysOldDate(7);
    }

    public static Date getXDaysOldDate(int daysToSubtract) {
        // A day is 86,400,000 ms, small enough for int; the product with the day count is long, so
        // 7 days gives 604,800,000 ms before now. The calendar step returns the same instant.
        long milliseconds = getDayInMilliseconds() * daysToSubtract;
        Date date = new Date(System.currentTimeMillis() - milliseconds);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar.getTime();
    }

    private static long getDayInMilliseconds() {
        return 1000 * 60 * 60 * 24;
    }

    public static ArrayList<List<LogDTO>> getBlocksOfArraysLogs(ArrayList<LogEntry> logs) {
        if (logs == null || logs.size() == 0) {
            // Empty or null input gives null, not an empty list.
            return null;
        }
        DataDogLogConfiguration dataDogLogConfiguration = new DataDogLogConfiguration();
        ArrayList<LogDTO> logDTOS = new ArrayList<>();
        //List Conversion from LogEntry To LogDTO
        for (int i = 0; i < logs.size(); i++) {
            LogDTO logDTO = new LogDTO();
            LogEntry logEntry = logs.get(i);

            // Dates not in DATA_DOG_DATE_FORMAT become null here. getThrowable() must be non-null;
            // for entries made by generateLogEntryFromLogEntity its text is "java.lang.Throwable:
            // " followed by the stored stack text.
            logDTO.setDate(formatStringToDate(logEntry.getDate()));
            logDTO.setError(new DDError(logEntry.getThrowable().toString()));
            logDTO.setMessage(logEntry.getMessage());
            logDTO.setService(dataDogLogConfiguration.getDataDogServiceName());
            // Levels outside the six mapped values give a null severity.
            logDTO.setSeverity(levelParse(logEntry.getSeverity()));
            logDTO.setHost("mobile");
            logDTO.setLogger(new Logger());
            logDTO.getLogger().setName(dataDogLogConfiguration.getDataDogLoggerName());
            logDTO.getLogger().setVersion(dataDogLogConfiguration.getDataDogComponentVersion());

            List<String> tags = new ArrayList<>();
            // getArguments() must be non-null; each argument's toString becomes one tag.
            for (Argument arg : logEntry.getArguments()) {
                tags.add(arg.toString());
            }
            logDTO.setTags(tags);
            logDTOS.add(logDTO);
        }


        ArrayList<List<LogDTO>> logsList = new ArrayList<>();
        int maxElementsPerSubLog = 100;
        // blocks is the last batch index: 250 DTOs give 249 / 100 = 2, so the slices are [0,100),
        // [100,200) and [200,250), with the last end clamped to the size.
        int blocks = (logDTOS.size() - 1) / maxElementsPerSubLog;

        for (int i = 0; i <= blocks; i++) {
            // Fewer than 100 DTOs go out as one slice; exactly 100 gives blocks 0 and one full
            // slice from the general path. Slices are subList views of logDTOS, not copies.
            if (logDTOS.size() < maxElementsPerSubLog) {
                logsList.add(logDTOS.subList(0, logDTOS.size()));
                break;
            }
            int dynamicStartElement = i * maxElementsPerSubLog;
            int dynamicEndElement = dynamicStartElement + maxElementsPerSubLog;
            dynamicEndElement = dynamicEndElement > logDTOS.size() ? logDTOS.size() : dynamicEndElement;
            logsList.add(logDTOS.subList(dynamicStartElement, dynamicEndElement));
        }


        return logsList;
    }

    public static String levelParse(Integer logLevel) {
        HashMap<Integer, String> hashMap = new HashMap<>();
        hashMap.put(Level.VERBOSE.getValue(), "VERBOSE");
        hashMap.put(Level.DEBUG.getValue(), "DEBUG");
        hashMap.put(Level.INFO.getValue(), "INFO");
        hashMap.put(Level.WARN.getValue(), "WARN");
        hashMap.put(Level.ERROR.getValue(), "ERROR");
        hashMap.put(Level.WTF.getValue(), "WTF");

        // A null or unmapped level returns null; the map is rebuilt on every call.
        return hashMap.get(logLevel);
    }

    public static String getStackTrace(Throwable throwable) {

        if (throwable == null)
            return "no exception";

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The printed text includes the message, each frame and any cause chain.
        throwable.printStackTrace(printWriter);
        return result.toString();
    }

    public static DBResponse getDBResponseWithErrors(String error) {
        // Each factory sets only what its outcome needs: the error carries the message with no
        // list, and only SUCCESS_WITH_LOGS carries the list.
        return new DBResponse(null, error, DBResponse.ResultOperation.ERROR);
    }

    public static DBResponse getDBResponseWithoutLogs() {
        return new DBResponse(null, null, DBResponse.ResultOperation.SUCCESS_NO_LOGS);
    }

    public static DBResponse getDBResponseWithLogs(List<LogEntity> logEntityList) {
        return new DBResponse(logEntityList, null, DBResponse.ResultOperation.SUCCESS_WITH_LOGS);
    }
}
