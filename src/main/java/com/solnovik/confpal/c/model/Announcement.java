/*
 * Holds one announcement as plain fields with getters and setters and adds no logic; it extends
 * BaseModel rather than BaseBean, so it shares BaseModel's fields with the list rows.
 */
package com.solnovik.confpal.c.model;

/**
 * A message from the organizers (table announcement). Types 1, 2 and 3 make objectId a session,
 * attendee or exhibitor id; status 0 means unread.
 */
public class Announcement extends BaseModel {
    private static final long serialVersionUID = -8907186339906318643L;

    private String subject;
    private String body;
    private int type;
    /**
     * Read it only together with type, because the kind of id it holds depends on that value.
     */
    private int objectId;
    /**
     * Kept as the raw string; this class never parses it.
     */
    private String updateTime;
    private int status;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
