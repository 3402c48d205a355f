package com.solnovik.confpal.c.model;

/**
 * A user found by a shake, with the position the server reports. Filled from JSON through the
 * setters (keys userId, latitude, longitude).
 */
public class Shaker extends BaseBean {

    private static final long serialVersionUID = -348779838008246379L;

    private int userId;
    /**
     * An unset position reads 0.0 for both, which is also a real coordinate, so 0.0 cannot mark a
     * missing position.
     */
    private double latitude;
    private double longitude;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
