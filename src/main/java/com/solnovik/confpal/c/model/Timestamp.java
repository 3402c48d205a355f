package com.solnovik.confpal.c.model;

/**
 * A sync token row of table timestamp: data names what was synced and syncTime is the server's
 * time of that sync, kept as text.
 */
public class Timestamp extends BaseBean {

    /**
     * This name matches java.sql.Timestamp; a file using both needs a qualified name for one.
     */
    private static final long serialVersionUID = 6759962580665794215L;

    private String data;
    /**
     * Stored as text; no parsing or time-zone change happens here.
     */
    private String syncTime;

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
