/*
 * Holds a map's name, image file path and address as three independent strings that start null; no
 * setter checks or links them.
 */
package com.solnovik.confpal.c.model;

/**
 * A floor map image (table floormap); address holds the map address.
 */
public class FloorMap extends BaseBean {
    private static final long serialVersionUID = 6488255561890694923L;

    private String name;
    /**
     * filePath and address are kept separately; setting one does not fill the other.
     */
    private String filePath;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
