/*
 * A JobService whose job asks AlarmScheduler to set one one-shot alarm and one repeating alarm.
 */
package com.draritro.knoby.knobvolumecontrol.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.draritro.knoby.knobvolumecontrol.scheduling.AlarmScheduler;

public class SchedulingService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        AlarmScheduler.scheduleOneShotAlarm(getApplicationContext());
        AlarmScheduler.scheduleRepeatingAlarm(getApplicationContext());
        // false reports that the work is already done, so jobFinished is not needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
