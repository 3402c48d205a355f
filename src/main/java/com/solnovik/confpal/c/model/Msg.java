/*
 * Holds one message with its board and author ids, subject, body and times, set and read without
 * checks. The create time lives in two fields that the setters do not keep in step. Whoever sets
 * createTimeSecs must also set createTime for the two to agree.
 */
package com.solnovik.confpal.c.model;

/**
 * A message-board row from table msg. createTimeSecs is the stored create_time in seconds;
 * createTime is the Date text the loader builds from it.
 */
public class Msg extends BaseBean {

    private static final long serialVersionUID = -3994302622576703322L;

    private int msgboardId;
    private int userId;
    private String subject;
    private String body;
    /**
     * Seconds in an int; an unset field also reads 0, so 0 cannot tell an unset time from time
     * zero.
     */
    private int createTimeSecs;
    private String createTime;
    /**
     * Held only as text, with no seconds form beside it; stored as given.
     */
    private String syncTime;
    /**
     * Plain int whose values are not checked here.
     */
    private int status;

    public int getMsgboardId() {
        return msgboardId;
    }

    public void setMsgboardId(int msgboardId) {
        this.msgboardId = msgboardId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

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

    public int getCreateTimeSecs() {
        return createTimeSecs;
    }

    public void setCreateTimeSecs(int createTimeSecs) {
        this.createTimeSecs = createTimeSecs;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
