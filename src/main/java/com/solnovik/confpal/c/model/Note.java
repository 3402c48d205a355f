package com.solnovik.confpal.c.model;

/**
 * A user's note on one object; type says which kind (1 person, 2 session, 3 exhibitor,
 * 4 presentation). Read from table note, and filled from the server's notes JSON through the
 * setters, so the setter names are the JSON keys.
 */
public class Note extends BaseBean {

    private static final long serialVersionUID = 5607029412593929250L;

    /**
     * The note_id column, kept apart from the row id.
     */
    private int notebookId;
    /**
     * objectId is read according to type: a person, session, exhibitor or presentation id.
     * Changing one without the other points the note at a different object.
     */
    private int userId;
    private int objectId;
    private String body;
    private int sent;
    private int type;
    private int confId;

    public int getNotebookId() {
        return notebookId;
    }

    /**
     * Renaming this setter changes the JSON key it is filled from, because the setter names are
     * the keys.
     */
    public void setNotebookId(int notebookId) {
        this.notebookId = notebookId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }
}
