/*
 * Holds a group's settings and its latest-message summary as plain fields with no logic; every
 * setter stores its argument unchanged. lastMsgTimeSecs and lastMsgTime carry one fact in two
 * forms, and nothing here keeps them in step. Code that sets one must set the other itself.
 */
package com.solnovik.confpal.c.model;

/**
 * A user group or chat group (table groups). Type 3 is a one-to-one chat, whose userId is the other
 * user. lastMsgTimeSecs is the last message time in seconds, lastMsgTime its text form, and since
 * the group's sync time.
 */
public class Group extends BaseBean {
    private static final long serialVersionUID = -1730142987879398416L;

    /**
     * Separate from userId: for a type 3 chat, userId names the other user, not the owner.
     */
    private int ownerUserId;
    private int type;
    private String name;
    /**
     * Meaningful as the other user only when type is 3; for other types nothing here gives it a
     * meaning, and it stays 0 unless set.
     */
    private int userId;
    private String description;
    private int visibility;
    private int enrollmentPolicy;
    private int msgboardId;
    /**
     * Seconds held in an int, so values above Integer.MAX_VALUE cannot be stored; setting it does
     * not update lastMsgTime.
     */
    private int lastMsgTimeSecs;
    private String lastMsgTime;
    /**
     * Count of new messages as stored; nothing here bounds it or resets it.
     */
    private int newMsgs;
    private String since;
    private int status;

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getEnrollmentPolicy() {
        return enrollmentPolicy;
    }

    public void setEnrollmentPolicy(int enrollmentPolicy) {
        this.enrollmentPolicy = enrollmentPolicy;
    }

    public int getMsgboardId() {
        return msgboardId;
    }

    public void setMsgboardId(int msgboardId) {
        this.msgboardId = msgboardId;
    }

    public int getLastMsgTimeSecs() {
        return lastMsgTimeSecs;
    }

    public void setLastMsgTimeSecs(int lastMsgTimeSecs) {
        this.lastMsgTimeSecs = lastMsgTimeSecs;
    }

    public String getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(String lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public int getNewMsgs() {
        return newMsgs;
    }

    public void setNewMsgs(int newMsgs) {
        this.newMsgs = newMsgs;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
