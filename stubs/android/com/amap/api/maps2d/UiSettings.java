// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which can't be had here.
package com.amap.api.maps2d;

public class UiSettings {

    boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        // Only stored; AMap shows or hides the button.
        myLocationButtonEnabled = enabled;
    }
}
