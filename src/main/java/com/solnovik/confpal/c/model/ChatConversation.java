package com.solnovik.confpal.c.model;

/**
 * A chat group as listed in the chat list, with the photo of its user.
 */
public class ChatConversation extends Group {
    private static final long serialVersionUID = 3052300788000325047L;

    /**
     * Photo of the group's user for the list row; all other fields come from Group.
     */
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
