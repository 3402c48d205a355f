/*
 * Holds one queued log action: its function, parameters and objects as text, the user and
 * conference ids, and a creation time. Each goes through a plain getter and setter.
 */
package com.solnovik.confpal.c.model;

/**
 * One logged action waiting to be sent, from table log; createTime is in milliseconds.
 */
public class UserLog extends BaseBean {

    private static final long serialVersionUID = -418517267651063185L;

    private String function;
    /**
     * parameters and objects are kept as whole Strings; no format is parsed or checked in this
     * class.
     */
    private String parameters;
    private String objects;
    private int userId;
    private int conferenceId;
    /**
     * Milliseconds need a long; dividing by 1000 gives seconds, so 90000 becomes 90.
     */
    private long createTime;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getObjects() {
        return objects;
    }

    public void setObjects(String objects) {
        this.objects = objects;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
