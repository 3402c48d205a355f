/*
 * Carries the ids that tie one survey answer to its survey, user, conference and answered object.
 * Each id is read and written through its own getter and setter, with no checks.
 */
package com.solnovik.confpal.c.model;

/**
 * A survey answered about one object (objectType/objectId) by one user; travels in an Intent to
 * the survey screen.
 */
public class Scorecard extends BaseBean {

    private static final long serialVersionUID = 5108899850409240039L;

    private int surveyId;
    private int userId;
    /**
     * Read together with objectType: the pair, not the id alone, names the object being answered
     * about.
     */
    private int objectId;
    private int objectType;
    private int confId;
    /**
     * An int rather than a boolean; nothing here limits it to 0 or 1.
     */
    private int sent;

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
