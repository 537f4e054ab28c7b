// Plain stand-in for the map SDK (com.amap.api.maps): the map's controls, which are not drawn here.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
