package com.solnovik.confpal.c.model;

/**
 * A chat message (table msg) with its author's full name and photo. createTimeSecs is the
 * stored time in seconds, createTime its text form.
 */
public class ChatMessages extends BaseBean {
    private static final long serialVersionUID = -3196725921109904760L;

    private int msgboardId;
    private int userId;
    private String name;
    private String photo;
    private String subject;
    private String body;
    private int createTimeSecs;
    private String createTime;
    private String syncTime;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
