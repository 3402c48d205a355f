package com.solnovik.confpal.c.model;

/**
 * A contact of the current user (table contact) on top of the contact's User fields. userId is the
 * contact's user id, attendeeId and contactId the attendee and contact row ids; opposite marks a
 * contact row created by the other user. user is the user the server sends along with the contact.
 */
public class Contact extends User {
    private static final long serialVersionUID = 3017375220482498139L;

    private int attendeeId;
    private int userId;
    private int contactId;
    private int connection;
    private int interests;
    /**
     * A new Contact starts with false here, so it counts as created by the current user until this
     * is set.
     */
    private boolean opposite;
    /**
     * This is separate from the User fields this class inherits. Setting one does not change the
     * other, and this stays null until set.
     */
    private User user;

    public int getAttendeeId() {
        return attendeeId;
    }

    public void setAttendeeId(int attendeeId) {
        this.attendeeId = attendeeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getConnection() {
        return connection;
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public boolean isOpposite() {
        return opposite;
    }

    public void setOpposite(boolean opposite) {
        this.opposite = opposite;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
