/*
 * Holds the ids of one favourite link plus two int values, all plain fields that start 0 and
 * change only through their setters.
 */
package com.solnovik.confpal.c.model;

/**
 * A user's favourite person inside one conference (table favorite_people), with an interests value
 * and a sent state next to the ids.
 */
public class FavoritePeople extends BaseBean {
    private static final long serialVersionUID = -2391255910322615627L;

    /**
     * userId is the owner and favoriteUserId the person marked, both scoped by confId; nothing
     * here stops the two ids being equal.
     */
    private int userId;
    private int favoriteUserId;
    private int confId;
    private int interests;
    /**
     * An int rather than a boolean, so any value is stored as given; 0 until set.
     */
    private int sent;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFavoriteUserId() {
        return favoriteUserId;
    }

    public void setFavoriteUserId(int favoriteUserId) {
        this.favoriteUserId = favoriteUserId;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
