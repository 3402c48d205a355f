/*
 * Holds one survey's id, type, scope, name and weight as plain fields, each set and read through
 * its own setter and getter without checks.
 */
package com.solnovik.confpal.c.model;

/**
 * A survey attached to a scope object, from the survey tables; description holds the survey name.
 */
public class Survey extends BaseBean {

    private static final long serialVersionUID = -7805188542096487103L;

    private int surveyId;
    /**
     * type is a bare int; no set of allowed values is enforced here.
     */
    private int type;
    /**
     * Names an object only together with scopeObjectType; both read 0 until set.
     */
    private int scopeObjectId;
    private int scopeObjectType;
    private String description;
    /**
     * Stored as given; nothing here sorts surveys by weight or limits its range.
     */
    private int weight;

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScopeObjectId() {
        return scopeObjectId;
    }

    public void setScopeObjectId(int scopeObjectId) {
        this.scopeObjectId = scopeObjectId;
    }

    public int getScopeObjectType() {
        return scopeObjectType;
    }

    public void setScopeObjectType(int scopeObjectType) {
        this.scopeObjectType = scopeObjectType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
