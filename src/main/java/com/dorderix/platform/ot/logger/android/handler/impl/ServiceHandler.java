/*
 * Schedules background log work through an Alarm built from the configuration, either once after a
 * delay or repeating at an interval. Both startService overloads go through initService.
 * initService records the start flag, repeat flag, delay and interval in the shared ServiceConfig
 * singleton and then sets the alarm from those stored values. Other code reading ServiceConfig
 * therefore sees the latest schedule. stopService cancels through a new Alarm instance with the
 * application context.
 */
package com.dorderix.platform.ot.logger.android.handler.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.dorderix.platform.ot.logger.android.handler.impl.configuration.ServiceConfig;
import com.dorderix.platform.ot.logger.android.handler.impl.service.Alarm;
import com.dorderix.platform.ot.logger.core.ILogConfiguration;

public class ServiceHandler {
    DBHandler dbHandler;
    private String TAG = this.getClass().getName() + ">>" + "zzzz";
    Context mContext;
    ILogConfiguration configuration;
    Alarm mAlarm;

    public ServiceHandler(Context context, ILogConfiguration config) {
        mContext = context;
        configuration =config;
        // The same Alarm instance serves both the single and the repeating schedules set by
        // initService.
        mAlarm = new Alarm(configuration);
    }

    public void startService(Context context, long delayMilliseconds) {
        // A single run is recorded with interval 0 and the repeat flag false.
        initService(context, delayMilliseconds, 0,false);

    }

    public void startService(Context context,long millisecondsDelayToStart, long repeatingIntervalInMilliseconds) {
        this.initService(context, millisecondsDelayToStart, repeatingIntervalInMilliseconds, true);
    }

    // STOP SERVICE
    public void stopService(Context context) {
        // Cancels through a new Alarm built from the same configuration, not through the mAlarm
        // field.
        new Alarm(configuration).cancelAlarm(context.getApplicationContext());
    }

    // =========================================== INIT SERVICE ===========================================
    // Stores the start values in ServiceConfig and schedules a single or a repeating alarm
    private void initService(Context context, long millisecondsDelayToStart, long repeatingIntervalInMilliseconds, boolean shouldRepeat) {
        // Enable the flag to start the service
        ServiceConfig serviceConfig = ServiceConfig.getInstance();
        // ServiceConfig is a process-wide singleton, so each start overwrites the values stored by
        // the previous one.
        serviceConfig.setFlagStarted(true);
        serviceConfig.setShouldRepeat(shouldRepeat);

        // WHEN THE FIRST TIME IT WILL BE EXECUTED
        serviceConfig.setMillisecondsDelayToStart(millisecondsDelayToStart);

        // SET THE INTERVAL
        serviceConfig.setRepeatingIntervalInMilliseconds(repeatingIntervalInMilliseconds);

        Log.d("zzzz", "service handler, SF completed, interval : " + serviceConfig.getRepeatingIntervalInMilliseconds() + ", should repeat operation : " + serviceConfig.getShouldRepeat() + ", start delay : " + serviceConfig.getMillisecondsDelayToStart());

        // Example: startService(ctx, 5000, 60000) stores repeat true and passes delay 5000 and
        // interval 60000 to setRepeatingAlarm.
        if (serviceConfig.getShouldRepeat()) {
            // The alarm uses mContext from the constructor, not the context passed to initService.
            mAlarm.setRepeatingAlarm(mContext, serviceConfig.getMillisecondsDelayToStart(), serviceConfig.getRepeatingIntervalInMilliseconds());
        } else {
            mAlarm.setAlarm(mContext, serviceConfig.getMillisecondsDelayToStart());
        }
    }


    private boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Returning boolean for checking whether we have a certain service running based on its Class name
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
}
