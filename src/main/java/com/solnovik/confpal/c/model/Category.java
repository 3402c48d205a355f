package com.solnovik.confpal.c.model;

/**
 * A category (table category) of a given type; tracks are also loaded as categories, with the
 * track name as dname and the track type id as type.
 */
public class Category extends BaseModel {
    /**
     * A BaseModel, so it can go into a List<BaseModel> next to separator rows.
     */
    private static final long serialVersionUID = 4590918294016240934L;

    private String dname;
    private String sname;
    private String icon;
    private int color;
    /**
     * Matches CategoryType.value for ordinary categories; for tracks it holds the track type id
     * instead.
     */
    private int type;
    private int weight;

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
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
}
