package com.solnovik.confpal.c.model;

import java.io.Serializable;

/**
 * Root of the model classes: every bean carries its numeric id and can travel in an Intent.
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 4093513476216618352L;

    /**
     * Reads 0 until set; AppBean and the user check in MyActivity treat 0 or less as no record.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
