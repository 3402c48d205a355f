/*
 * Holds a start and an end time as two ints, each with a getter and a setter; nothing checks that
 * endTime is not before startTime.
 */
package com.solnovik.confpal.c.model;

/**
 * A start and end time, in seconds.
 */
public class TimePeriod extends BaseBean {

    private static final long serialVersionUID = 4895605082576119104L;

    private int startTime;
    private int endTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
