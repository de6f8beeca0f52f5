// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which can't be had here.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/** An icon: a bitmap, or a drawable resource id. */
public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
