package com.solnovik.confpal.c.model;

/**
 * One attendee's reservation of a meeting slot, as the server lists it. Status 2 means completed;
 * the times are kept as the text the server sent.
 */
public class Reservation extends BaseBean {

    private static final long serialVersionUID = -6736916462166912092L;

    private int status;
    private String reserveTime;
    /**
     * Both times stay as the server's text; a caller that needs a date must parse them itself.
     */
    private String completionTime;
    private Attendee attendee;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
