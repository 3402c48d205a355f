/*
 * Holds one program session's fields, each behind a getter and a setter that stores the argument
 * as given, with no conversion between related fields.
 */
package com.solnovik.confpal.c.model;

import java.util.Date;

/**
 * A program session from table session, joined with its location and track. date and dateStr hold
 * the same day, parsed and as stored; both stay null for poster sessions.
 */
public class Session extends BaseBean {

    private static final long serialVersionUID = 882495340594409081L;

    private String name;
    private String description;
    /**
     * Set independently of dateStr: setDate never fills dateStr, nor the reverse. Callers must set
     * both to keep them on the same day, or leave both null for a poster session.
     */
    private Date date;
    private String dateStr;
    private int startTime;
    private int endTime;
    /**
     * A String, so ordering sessions by it is textual: "10" sorts before "9".
     */
    private String number;
    private int type;
    /**
     * locName comes from the joined location; setting locationId alone does not refresh it.
     */
    private int locationId;
    private String locName;
    private int color;
    private int interests;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it changes this
     * session's date.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Keeps the caller's Date object; later changes to that object show through here.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }
}
