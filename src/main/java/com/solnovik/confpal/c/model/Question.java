/*
 * Holds one question's session and author ids, body, times, status and display fields; every
 * setter stores its argument unchanged. authorName and selectedVisibility are filled for display
 * rather than copied from a column. A Question built elsewhere has them null and 0 until someone
 * sets them.
 */
package com.solnovik.confpal.c.model;

/**
 * A question asked on a session's board, from table question. authorName is set by the loader
 * ("Anonymous", "Me" or the author's name).
 */
public class Question extends BaseBean {

    private static final long serialVersionUID = -6832675172008910460L;

    private int sessionId;
    private int userId;
    private String body;
    /**
     * createTimeSecs and createTime are separate fields; setting one leaves the other unchanged.
     */
    private int createTimeSecs;
    private String createTime;
    /**
     * Held only as text, with no seconds form; null until set.
     */
    private String answerTime;
    /**
     * Plain int with no values checked here; 0 until set.
     */
    private int status;
    /**
     * May hold a fixed label such as "Me" rather than a real name, so it cannot identify the
     * author; userId does that.
     */
    private String authorName;
    /**
     * Screen state only: the View visibility constant of the row's selection mark (0, View.VISIBLE,
     * until set).
     */
    private int selectedVisibility;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCreateTimeSecs() {
        return createTimeSecs;
    }

    public void setCreateTimeSecs(int createTimeSecs) {
        this.createTimeSecs = createTimeSecs;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getSelectedVisibility() {
        return selectedVisibility;
    }

    public void setSelectedVisibility(int selectedVisibility) {
        this.selectedVisibility = selectedVisibility;
    }
}
