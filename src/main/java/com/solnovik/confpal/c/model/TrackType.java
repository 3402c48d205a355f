/*
 * Pairs a track type's name with an int weight through plain getters and setters; neither value is
 * checked or derived.
 */
package com.solnovik.confpal.c.model;

/**
 * A track type from table track_type.
 */
public class TrackType extends BaseBean {

    private static final long serialVersionUID = -7238174148969724927L;

    private String name;
    private int weight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
