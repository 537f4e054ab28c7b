package com.calrevex.checkfood.beans;

/**
 * One row of the zone, city, county or school lists: the server's uid and name.
 */
public class BeanPlace {
    /**
     * There are no setters, so a row never changes after it is built.
     */
    private int uid;
    private String placeName;

    public BeanPlace(int uid, String placeName) {
        this.uid = uid;
        this.placeName = placeName;
    }

    public int getUid() {
        return uid;
    }

    public String getPlaceName() {
        return placeName;
    }
}
