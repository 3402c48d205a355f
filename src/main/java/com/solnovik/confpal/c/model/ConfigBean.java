/*
 * Holds one key/value pair as two strings. Both start null and change only through their setters,
 * and the fixed serialVersionUID pins the serialized form.
 */
package com.solnovik.confpal.c.model;

/**
 * One key/value setting (table config).
 */
public class ConfigBean extends BaseBean {
    private static final long serialVersionUID = -1566622676683807415L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
