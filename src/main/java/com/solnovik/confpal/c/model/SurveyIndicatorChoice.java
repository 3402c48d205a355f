/*
 * Mutable data holder for one choice of a survey indicator: a label plus int score, indicator id,
 * weight and mask, with unchecked getters and setters.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class SurveyIndicatorChoice extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1836192403301948871L;

	/**
	 * label starts as null; the int fields are explicitly 0, the same as their default.
	 */
	private String label;
	private int score = 0;
	private int indicatorId = 0;
	private int weight = 0;
	private int mask = 0;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getIndicatorId() {
		return indicatorId;
	}

	public void setIndicatorId(int indicatorId) {
		this.indicatorId = indicatorId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getMask() {
		return mask;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

}
