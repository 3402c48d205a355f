/*
 * Holds a notification's numeric id and its string key-value message data. Both setters and the
 * constructor store the map exactly as given, with no copy, and getMessageData returns that same
 * reference.
 */
package com.solnovik.confpal.c.firebase;

import java.util.Map;

public class NotificationData {
    private static final String LOG_PREFIX_CONFPAL = "NotificationData";
    public static final String TEXT = "TEXT";
    private int id;
    private Map<String, String> messageData;

    public NotificationData() {
    }

    public NotificationData( int id, Map<String, String> messageData) {
        this.id = id;
        this.messageData = messageData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessageData(Map messageData) {
        this.messageData = messageData;
    }

    public Map<String, String> getMessageData() {
        return messageData;
    }

}
