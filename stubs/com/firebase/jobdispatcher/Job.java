// Stand-in for the Firebase job dispatcher, for local runs: no Google services, no networking.
package com.firebase.jobdispatcher;

/**
 * A job to schedule: the service that runs it and its tag. Made with FirebaseJobDispatcher.newJobBuilder().
 */
public class Job implements JobParameters {

    private final String service;
    private final String tag;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static class Builder {

        private String service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.service = serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Nothing is checked here; the real builder rejects a job that lacks a service or tag.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
