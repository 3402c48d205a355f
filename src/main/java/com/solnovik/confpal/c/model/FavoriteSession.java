/*
 * Stores one favourite row as six int fields that start 0 and change only through their setters,
 * with no checks between them.
 */
package com.solnovik.confpal.c.model;

/**
 * A user's favourite session or presentation inside one conference (table favorite_session);
 * presentationId 0 means the session itself.
 */
public class FavoriteSession extends BaseBean {
    private static final long serialVersionUID = 631200871636111610L;

    private int userId;
    private int sessionId;
    /**
     * A session favourite and a presentation favourite share sessionId and differ only here; for
     * example, sessionId 7 with presentationId 0 is the session, and with presentationId 12 it is
     * one presentation.
     */
    private int presentationId;
    private int confId;
    private int interests;
    /**
     * An int, not a boolean, so values other than 0 and 1 are kept as given.
     */
    private int sent;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(int presentationId) {
        this.presentationId = presentationId;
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
