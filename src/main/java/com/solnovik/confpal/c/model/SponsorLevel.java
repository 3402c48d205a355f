/*
 * Pairs a sponsor level's name with its int level through plain getters and setters; level is
 * stored as given, with no range check.
 */
package com.solnovik.confpal.c.model;

/**
 * A sponsor level from table sponsor_level.
 */
public class SponsorLevel extends BaseBean {

    private static final long serialVersionUID = -8918558450478358191L;

    private String name;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
