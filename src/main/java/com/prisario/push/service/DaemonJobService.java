package com.prisario.push.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.prisario.push.PushManager;

/**
 * JobService exists only from API 21.
 */
@TargetApi(21)
public class DaemonJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Hands the daemon wake-up to the push manager; no work stays pending on this job
        PushManager.getInstance().onDaemonStart(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the scheduler not to reschedule this job when stopped.
        return false;
    }
}
