/*
 * Holds one program track's names, description, weight, colour, icon and track type as plain
 * fields. Each sits behind a getter and a setter that stores its argument unchanged.
 */
package com.solnovik.confpal.c.model;

/**
 * A program track from table track; trackType is the joined track type's short name.
 */
public class Track extends BaseModel {

    private static final long serialVersionUID = -5620638168310404566L;

    private String name;
    /**
     * sname is kept apart from name; setting one leaves the other as it was.
     */
    private String sname;
    private String description;
    /**
     * weight is only stored; this class does not order tracks by it.
     */
    private int weight;
    /**
     * An int, stored as given with no range or format check.
     */
    private int color;
    private String icon;
    /**
     * Set apart from trackTypeId: changing the id does not refresh this joined name, so callers
     * set both together.
     */
    private String trackType;
    private int trackTypeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public int getTrackTypeId() {
        return trackTypeId;
    }

    public void setTrackTypeId(int trackTypeId) {
        this.trackTypeId = trackTypeId;
    }
}
