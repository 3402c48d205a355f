package com.solnovik.confpal.c.model;

/**
 * Names the reply whose only content is its message text, which the callers receive as a String;
 * no member is read, so it holds nothing beyond BaseBean.
 */
public class SimpleMessage extends BaseBean {

    /**
     * Changing this value breaks reading back instances serialized before.
     */
    private static final long serialVersionUID = 2396708798261703662L;

}
