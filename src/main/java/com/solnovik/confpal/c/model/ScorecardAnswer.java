/*
 * Plain mutable record of one scorecard answer, holding ids, a comment, a long answer time, an int
 * score and an int choice mask; unlike the neighbouring models it extends nothing and is not
 * declared Serializable.
 */
package com.solnovik.confpal.c.model;

public class ScorecardAnswer {
	private int id;
	private String comment;
	private long answerTime;
	private int scoreInt = 0;
	private int indicatorId = 0;
	private int scorecardId = 0;
	private int choiceMask = 0;
	
	/**
	 * Sets id to -1, so a new answer carries -1 rather than the default 0 until setId is called;
	 * the other fields keep their initial values (0, or null for comment).
	 */
	public ScorecardAnswer() { 
		id = -1;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(long answerTime) {
		this.answerTime = answerTime;
	}

	public int getScoreInt() {
		return scoreInt;
	}

	public void setScoreInt(int scoreInt) {
		this.scoreInt = scoreInt;
	}

	public int getIndicatorId() {
		return indicatorId;
	}

	public void setIndicatorId(int indicatorId) {
		this.indicatorId = indicatorId;
	}

	public int getScorecardId() {
		return scorecardId;
	}

	public void setScorecardId(int scorecardId) {
		this.scorecardId = scorecardId;
	}

	public int getChoiceMask() {
		return choiceMask;
	}

	public void setChoiceMask(int choiceMask) {
		this.choiceMask = choiceMask;
	}

}
