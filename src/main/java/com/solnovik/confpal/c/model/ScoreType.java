/*
 * Holds one score type of a conference as plain fields, each with a getter and a setter that
 * stores its argument unchanged; nothing is checked or derived, so ints read 0 and Strings null
 * until set.
 */
package com.solnovik.confpal.c.model;

/**
 * A kind of score kept for a conference, from table score_type.
 */
public class ScoreType extends BaseBean {

    private static final long serialVersionUID = -6525370273745690733L;

    private int conferenceId;
    private String description;
    private String dname;
    private String sname;
    private String image;
    /**
     * Kept as the text it was given and never parsed here, so any ordering by it is a string
     * comparison.
     */
    private String updateTime;

    public int getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
