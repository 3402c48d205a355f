/*
 * Holds one link between a user and a session or presentation, with its function code and joined
 * name, as plain fields set and read one by one.
 */
package com.solnovik.confpal.c.model;

/**
 * Links a user to a session or presentation, from table talk; functionName is the joined function
 * name.
 */
public class Talk extends BaseBean {

    private static final long serialVersionUID = -6110798769226325652L;

    private int userId;
    private int sessionId;
    /**
     * sessionId and presentationId are both kept; nothing here requires exactly one of them to be
     * set.
     */
    private int presentationId;
    private int functions;
    /**
     * Filled apart from functions, so changing functions does not update this name.
     */
    private String functionName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(int presentationId) {
        this.presentationId = presentationId;
    }

    public int getFunctions() {
        return functions;
    }

    public void setFunctions(int functions) {
        this.functions = functions;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }
}
