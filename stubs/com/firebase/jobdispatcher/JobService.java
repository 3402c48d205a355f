// Stand-in for the Firebase job dispatcher, for local runs: no Google services, no networking.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a service that runs dispatched jobs.
 */
public abstract class JobService extends Service {

    /**
     * This returns null; the real JobService returns its own binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the job; true means work goes on on another thread.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Stops the job early; true asks for it to be retried.
     */
    public abstract boolean onStopJob(JobParameters job);
}
