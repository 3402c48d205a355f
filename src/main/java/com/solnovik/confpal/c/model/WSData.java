/*
 * Adds no fields or methods to BaseBean, only its own serialVersionUID.
 */
package com.solnovik.confpal.c.model;

public class WSData extends BaseBean {
    private static final long serialVersionUID = -6804287623047757945L;
}
