/*
 * Flattens one schedule entry into plain fields, and each setter stores its argument unchanged.
 * Fields prefixed with session describe the session, and fields prefixed with presentation
 * describe one presentation. The presentation fields carry meaning only when spId is not 0.
 * Nothing here keeps the two date forms, or the session and presentation times, in step.
 */
package com.solnovik.confpal.c.model;

import java.util.Date;

/**
 * One row of a user's schedule: a session, flattened with its location, track and, when the row is
 * a presentation (spId not 0), that presentation's subject, summary and times.
 */
public class Schedule extends BaseBean {

    private static final long serialVersionUID = -8381845690057763848L;

    private String sessionName;
    /**
     * sessionDate and sessionDateStr hold the same day in two forms that the setters do not link.
     * The Date is stored by reference, so changing the passed Date later also changes this row.
     */
    private Date sessionDate;
    private String sessionDateStr;
    /**
     * Plain ints; nothing checks that the end time is after the start time.
     */
    private int sessionStartTime;
    private int sessionEndTime;
    private String sessionLocName;
    private String sessionDescription;
    /**
     * interests, color and weight are plain ints stored as given; color is not converted or
     * validated here.
     */
    private int interests;
    private int color;
    /**
     * sessionType and sessionStatus are plain ints whose values are not checked here.
     */
    private int sessionType;
    private int sessionLocationId;
    private int weight;
    private int sessionStatus;
    /**
     * 0 marks a plain session row, and any other value marks a presentation row. On a 0 row,
     * presentationSubject and presentationSummary stay null and both presentation times stay 0
     * unless something sets them.
     */
    private int spId;
    private String presentationSubject;
    private String presentationSummary;
    /**
     * Kept apart from the session times; nothing here checks that they fall inside the session's
     * span.
     */
    private int presentationStartTime;
    private int presentationEndTime;

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public Date getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(Date sessionDate) {
        this.sessionDate = sessionDate;
    }

    public String getSessionDateStr() {
        return sessionDateStr;
    }

    public void setSessionDateStr(String sessionDateStr) {
        this.sessionDateStr = sessionDateStr;
    }

    public int getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(int sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public int getSessionEndTime() {
        return sessionEndTime;
    }

    public void setSessionEndTime(int sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public String getSessionLocName() {
        return sessionLocName;
    }

    public void setSessionLocName(String sessionLocName) {
        this.sessionLocName = sessionLocName;
    }

    public String getSessionDescription() {
        return sessionDescription;
    }

    public void setSessionDescription(String sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getSessionLocationId() {
        return sessionLocationId;
    }

    public void setSessionLocationId(int sessionLocationId) {
        this.sessionLocationId = sessionLocationId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public int getSpId() {
        return spId;
    }

    public void setSpId(int spId) {
        this.spId = spId;
    }

    public String getPresentationSubject() {
        return presentationSubject;
    }

    public void setPresentationSubject(String presentationSubject) {
        this.presentationSubject = presentationSubject;
    }

    public String getPresentationSummary() {
        return presentationSummary;
    }

    public void setPresentationSummary(String presentationSummary) {
        this.presentationSummary = presentationSummary;
    }

    public int getPresentationStartTime() {
        return presentationStartTime;
    }

    public void setPresentationStartTime(int presentationStartTime) {
        this.presentationStartTime = presentationStartTime;
    }

    public int getPresentationEndTime() {
        return presentationEndTime;
    }

    public void setPresentationEndTime(int presentationEndTime) {
        this.presentationEndTime = presentationEndTime;
    }
}
