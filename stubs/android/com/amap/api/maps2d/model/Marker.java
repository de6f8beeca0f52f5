// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which can't be had here.
package com.amap.api.maps2d.model;

public final class Marker {

    private final MarkerOptions options;
    String title;
    float rotateAngle;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /**
     * Only stored; AMap moves the drawn marker.
     */
    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }
}
