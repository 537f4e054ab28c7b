// Plain stand-in for the map SDK (com.amap.api.maps): how the own-location dot is shown, which is
// not drawn here.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle interval(long interval) {
        return this;
    }
}
