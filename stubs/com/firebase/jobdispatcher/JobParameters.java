// Stand-in for the Firebase job dispatcher, for local runs: no Google services, no networking.
package com.firebase.jobdispatcher;

/**
 * What a job service is started with.
 */
public interface JobParameters {

    /** Class name of the JobService that runs the job. */
    String getService();

    String getTag();
}
