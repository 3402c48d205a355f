/*
 * Describes a rectangle on one floor map: floormapId names the map, and x, y, width and height
 * give the area, all as ints that start 0.
 */
package com.solnovik.confpal.c.model;

/**
 * A place on a floor map (table location): the area at x, y of the given width and height.
 */
public class Location extends BaseBean {
    private static final long serialVersionUID = -4843450691681147260L;

    private String locName;
    private int floormapId;
    /**
     * Nothing checks the rectangle, so width and height may be 0 or negative. The area runs from x
     * to x plus width and from y to y plus height; for example, x 10 with width 40 spans 10 to 50.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public int getFloormapId() {
        return floormapId;
    }

    public void setFloormapId(int floormapId) {
        this.floormapId = floormapId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
