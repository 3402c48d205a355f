package com.solnovik.confpal.c.model;

/**
 * A server reply of a result code (0 ok) and a message, filled from JSON through the setters.
 */
public class SimpleResult extends BaseBean {

    private static final long serialVersionUID = -2832028685244045479L;

    /**
     * An int defaulting to 0, so a reply without this key reads as ok.
     */
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
