/*
 * Holds one question and answer pair with the id of its information desk, an icon and a weight.
 * Fields start null or 0, and setters store values unchanged.
 */
package com.solnovik.confpal.c.model;

/**
 * A question and answer of an information desk (table info_qna).
 */
public class InfoQna extends BaseBean {
    private static final long serialVersionUID = 774678826663027296L;

    /**
     * Links to an InfoDesk only by id; no InfoDesk reference is held, so the desk itself must be
     * loaded separately when needed.
     */
    private int infodeskId;
    private String question;
    private String answer;
    private String icon;
    private int weight;

    public int getInfodeskId() {
        return infodeskId;
    }

    public void setInfodeskId(int infodeskId) {
        this.infodeskId = infodeskId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
