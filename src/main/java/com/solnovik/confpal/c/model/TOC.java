/*
 * Holds one table of contents entry's title, description, type, weight, icon, icon file path and
 * object id. Each goes through a getter and a setter that stores its argument unchanged.
 */
package com.solnovik.confpal.c.model;

/**
 * An entry of the home screen's table of contents, from table toc.
 */
public class TOC extends BaseModel {

    private static final long serialVersionUID = -5533703438346266253L;

    private String title;
    private String description;
    private int type;
    /**
     * weight is only stored; this class does not order entries by it.
     */
    private int weight;
    private String icon;
    /**
     * Set apart from icon: changing either one leaves the other as it was.
     */
    private String iconFilePath;
    /**
     * objectId is a bare int; which kind of object it names is not fixed by this class.
     */
    private int objectId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }
}
