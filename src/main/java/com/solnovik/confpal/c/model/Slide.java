/*
 * Holds a slide set's title, summary, attachment list id and timestamp as plain fields, each with
 * a getter and a setter that stores its argument unchanged.
 */
package com.solnovik.confpal.c.model;

/**
 * A slide set of a session, from table slide.
 */
public class Slide extends BaseBean {

    private static final long serialVersionUID = -1071060855984466878L;

    private String title;
    private String summary;
    /**
     * Only the id of the attachment list is kept here, not the files; it reads 0 until set.
     */
    private int attachmentlistId;
    private int timestamp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
