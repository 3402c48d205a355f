package com.solnovik.confpal.c.model;

/**
 * A user's score of one score type, on top of the User fields. rank is the position in the loaded
 * list; the natural order puts the higher score first.
 */
public class ScoreValue extends User implements Comparable<ScoreValue> {

    private static final long serialVersionUID = -396389866987278189L;

    private int userId;
    private int scoreTypeId;
    private int score;
    private String updateTime;
    /**
     * Never set or read by compareTo; whoever loads the list assigns it, so it goes stale if the
     * list is re-sorted.
     */
    private int rank;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getScoreTypeId() {
        return scoreTypeId;
    }

    public void setScoreTypeId(int scoreTypeId) {
        this.scoreTypeId = scoreTypeId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Higher score first; equal scores compare as 0, so a stable sort keeps their order.
     */
    @Override
    public int compareTo(ScoreValue another) {
        // Different users with the same score compare as 0, so this order disagrees with equals; a
        // TreeSet of these would keep only one per score.
        if (score == another.score) {
            return 0;
        }
        // Compares with > rather than subtracting, so scores near the int limits cannot overflow
        // the result.
        return score > another.score ? -1 : 1;
    }
}
