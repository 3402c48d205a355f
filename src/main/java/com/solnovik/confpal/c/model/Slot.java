/*
 * Holds one meeting slot's times, resources, booking state, exhibitor and place. Each setter
 * stores its argument unchanged, and no field is derived from another.
 */
package com.solnovik.confpal.c.model;

/**
 * A meeting slot as the server sends it, filled from JSON through the setters. fromTime and toTime
 * are seconds from the conference start; reserved is 0 free, 1 booked, 2 completed.
 */
public class Slot extends BaseBean {

    private static final long serialVersionUID = -1254969711550219176L;

    /**
     * With both times counted from the conference start, a slot from 3600 to 5400 begins one hour
     * in and lasts 1800 seconds, 30 minutes.
     */
    private int fromTime;
    private int toTime;
    private int resources;
    /**
     * A plain int: values outside 0, 1 and 2 are stored as given, not rejected.
     */
    private int reserved;
    private String exhibitorName;
    private String location;
    /**
     * bookable and reservedByMe are set on their own, not worked out from reserved here, so the
     * three can disagree if they are set inconsistently.
     */
    private boolean bookable;
    private boolean reservedByMe;

    public int getFromTime() {
        return fromTime;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }

    public int getResources() {
        return resources;
    }

    public void setResources(int resources) {
        this.resources = resources;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }

    public void setExhibitorName(String exhibitorName) {
        this.exhibitorName = exhibitorName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isBookable() {
        return bookable;
    }

    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }

    public boolean isReservedByMe() {
        return reservedByMe;
    }

    public void setReservedByMe(boolean reservedByMe) {
        this.reservedByMe = reservedByMe;
    }
}
