/*
 * Sets up wake-ups that broadcast a restart action to ServiceCallReceiver, either once after ten
 * seconds or every twelve hours from 06:00. It also registers a daily periodic job run by
 * SchedulingService. Both alarms build their broadcast through createRestartSensorIntent with
 * different IDs, so each alarm keeps its own PendingIntent.
 */
package com.draritro.knoby.knobvolumecontrol.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.draritro.knoby.knobvolumecontrol.receivers.ServiceCallReceiver;
import com.draritro.knoby.knobvolumecontrol.services.SchedulingService;

import java.util.Calendar;

public class AlarmScheduler {

    public static PendingIntent createRestartSensorIntent(Context context, int ID) {
        Intent serviceIntent = new Intent(context, ServiceCallReceiver.class);
        serviceIntent.setAction("com.draritro.knoby.knobvolumecontrol.receivers.RestartSensor");
        // The request code is ID + 11 (20 gives 31, 50 gives 61). FLAG_CANCEL_CURRENT cancels an
        // existing matching PendingIntent before making a new one, so an older holder can no
        // longer fire it.
        return PendingIntent.getBroadcast(context, ID + 11, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * sets repeating alarm for each 12hrs.
     */

    public static void scheduleRepeatingAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Set the alarm to start at 6hrs
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The start is 06:00:00.000 of the current day whatever the current time is, and repeats
        // run in 12-hour steps from it.
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, createRestartSensorIntent(context, 20));
    }

    public static void scheduleOneShotAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts from boot, so the 10000 ms delay is unaffected by wall-clock
        // changes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000L, createRestartSensorIntent(context, 50));
    }

    public static void scheduleJob(Context context) {
        // JobScheduler exists only from API 21; on older devices no job is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(context, SchedulingService.class);
            // Scheduling again with job id 1 replaces the pending job; a persisted job survives
            // reboots, which the platform allows only when the app holds RECEIVE_BOOT_COMPLETED.
            JobInfo jobInfo = new JobInfo.Builder(1, serviceName)
                    .setPeriodic(AlarmManager.INTERVAL_DAY)
                    .setPersisted(true)
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }


}
