package com.solnovik.confpal.c.model;

/**
 * A chat message: a Msg row (table msg) with its author's full name and photo.
 */
public class ChatMessages extends Msg {
    private static final long serialVersionUID = -3196725921109904760L;

    /**
     * The author's full name, added for display; the message itself stays in the Msg fields.
     */
    private String name;
    private String photo;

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
}
