/*
 * Holds a topic's name, icon and weight, with no checks in any setter; it extends BaseModel rather
 * than BaseBean.
 */
package com.solnovik.confpal.c.model;

/**
 * An information desk topic (table infodesk) whose questions and answers are InfoQna rows.
 */
public class InfoDesk extends BaseModel {
    private static final long serialVersionUID = -9022796373018519420L;

    private String name;
    private String icon;
    /**
     * Stored as given; nothing here sorts by it or bounds it.
     */
    private int weight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
