/*
 * Plain bean for one sync-time record with getters and setters and no logic; groupId and userId
 * name the chat group and the user, and its own row id comes from BaseBean.
 */
package com.solnovik.confpal.c.model;

/**
 * The last sync time of one chat group for one user (table chatgroup_timestamp), keyed by data.
 */
public class ChatGroupTimestamp extends BaseBean {
    private static final long serialVersionUID = -6921692654056874783L;

    private int groupId;
    private int userId;
    private String data;
    /**
     * Kept as the raw string; this class never parses or compares it.
     */
    private String syncTime;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
