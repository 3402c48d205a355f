/*
 * Holds one survey question's id, answer type, text, score bounds and choice list, each behind a
 * getter and a setter with no checks.
 */
package com.solnovik.confpal.c.model;

import java.util.List;

/**
 * One question of a survey, filled from the server's JSON through the setters; the choices are
 * parsed separately by SurveyWS.
 */
public class SurveyIndicator extends BaseBean {

    private static final long serialVersionUID = 4191890400032740481L;

    private int indicatorId;
    private int answerType;
    private String body;
    /**
     * Nothing here checks that minScore is not above maxScore.
     */
    private int minScore;
    private int maxScore;
    /**
     * Stays null until setChoices is called, since filling the other fields does not touch it.
     */
    private List<SurveyIndicatorChoice> choices;

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getMinScore() {
        return minScore;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this question's
     * choices.
     */
    public List<SurveyIndicatorChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<SurveyIndicatorChoice> choices) {
        this.choices = choices;
    }
}
