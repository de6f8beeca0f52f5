// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which can't be had here.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** No tiles: the view shows the camera's centre as text. */
public class MapView extends FrameLayout {

    private final TextView centerText;
    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        centerText.setText("地图");
        addView(centerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only onResume acts here; in the AMap SDK, onCreate, onPause, onSaveInstanceState and
     * onDestroy create, pause, save and release the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (map != null) {
            map.resume();
        }
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    void showCenter(double latitude, double longitude, float zoom) {
        centerText.setText(String.format(java.util.Locale.US, "%.6f, %.6f (缩放 %.0f)", latitude, longitude, zoom));
    }
}
