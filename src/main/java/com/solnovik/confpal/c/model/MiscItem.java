/*
 * Holds one home screen item's text, type, weight and icon as plain fields that setters store
 * unchanged; like InfoDesk, it extends BaseModel.
 */
package com.solnovik.confpal.c.model;

/**
 * A miscellaneous home screen item (table misc_item).
 */
public class MiscItem extends BaseModel {
    private static final long serialVersionUID = 5259434907509393874L;

    private String subject;
    /**
     * summary and body are kept separately; neither is derived from the other.
     */
    private String summary;
    private String body;
    /**
     * type and weight are plain ints with no allowed range checked here; both start 0.
     */
    private int type;
    private int weight;
    private String icon;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
