/*
 * Job handler for Firebase JobDispatcher that only writes a debug log when a job starts. It
 * returns false from both callbacks, which reports no pending background work and asks for no
 * reschedule.
 */
package com.solnovik.confpal.c.firebase;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String LOG_PREFIX_CONFPAL = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(LOG_PREFIX_CONFPAL, "Performing long running task in scheduled job");

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
