// Stand-in for the Firebase job dispatcher, for local runs: no Google services, no networking.
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records scheduled jobs instead of running them; getScheduledJobs reads them back.
 */
public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private static final List<Job> scheduledJobs = new ArrayList<>();

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * This only records the job and always reports success. The real dispatcher hands the job to
     * its driver and can return a failure code.
     */
    public int schedule(Job job) {
        synchronized (scheduledJobs) {
            scheduledJobs.add(job);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    /**
     * Every job scheduled so far, oldest first (a copy).
     */
    public static List<Job> getScheduledJobs() {
        synchronized (scheduledJobs) {
            return Collections.unmodifiableList(new ArrayList<>(scheduledJobs));
        }
    }
}
