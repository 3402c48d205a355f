/*
 * Holds one product's ids, texts and photo as plain ints and Strings that setters store unchanged.
 */
package com.solnovik.confpal.c.model;

/**
 * An exhibitor's product from table product; travels in an Intent to the product screen.
 */
public class Product extends BaseBean {

    private static final long serialVersionUID = 7328384416220444343L;

    /**
     * Links to its exhibitor only by id; no Exhibitor reference is kept.
     */
    private int exhibitorId;
    private String name;
    private String summary;
    private String description;
    /**
     * Held as a String, not as image bytes; nothing here loads it.
     */
    private String photo;
    /**
     * Id of an attachment list, 0 until set; nothing here checks that such a list exists.
     */
    private int attachmentlistId;

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }
}
