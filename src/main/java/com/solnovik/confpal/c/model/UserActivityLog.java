/*
 * Holds one queued activity: its name, user, object and conference ids, a sent flag and a creation
 * time. Each sits behind a getter and a setter that stores its argument unchanged.
 */
package com.solnovik.confpal.c.model;

/**
 * One activity waiting to be sent, from table activity_log; createTime is in milliseconds.
 */
public class UserActivityLog extends BaseBean {

    private static final long serialVersionUID = -4582687028374003429L;

    private String activityName;
    private int userId;
    /**
     * objectId is a bare int; which object it names is not fixed here.
     */
    private int objectId;
    private int conferenceId;
    /**
     * An int, not a boolean; nothing here limits it to 0 or 1.
     */
    private int sent;
    /**
     * A long because milliseconds outgrow an int: 2,147,483,647 ms is under 25 days.
     */
    private long createTime;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
