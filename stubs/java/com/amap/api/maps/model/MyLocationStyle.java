// Plain stand-in for the map SDK (com.amap.api.maps): how the own-location dot is shown.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }
}
