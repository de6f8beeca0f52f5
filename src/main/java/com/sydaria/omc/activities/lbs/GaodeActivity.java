/*
 * Shows an AMap 2D map that tracks the device and returns the current address and coordinates to
 * the caller. onCreate forwards the state bundle to the MapView and checks the coarse location
 * permission; once it is held, initMap makes this activity the map's LocationSource. The map then
 * calls activate, which starts an AMapLocationClient whose fixes arrive in onLocationChanged. Each
 * successful fix moves the accuracy circle, the marker and the camera, and overwrites address,
 * latitude and longitude, which the confirm button sends back. onPause stops location through
 * deactivate and resets located, so the next fix takes the first-fix branch again.
 */
package com.sydaria.omc.activities.lbs;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionManager;
import com.raltedor.permissions.SettingsDialog;
import com.raltedor.utils.k.a;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.helper.LocationOverlay;

import java.util.List;

/**
 * 地图
 */
@ContentView(R.layout.activity_gaode)
public class GaodeActivity extends BaseActivity implements AMapLocationListener, LocationSource, PermissionManager.PermissionCallbacks {


    @InjectView(R.id.map)
    private MapView mapView;

    private AMap aMap;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    /**
     * False until the first successful fix after creation or the last pause; it decides between
     * drawing the circle and marker and moving the existing ones.
     */
    private boolean located = false;
    /**
     * Latitude and longitude are kept as strings from the fix's doubles and are null until a fix
     * arrives, so confirming early returns null coordinates.
     */
    private String latitude;
    private String longitude;

    private Marker locationMarker;
    private LocationOverlay locationOverlay;
    /**
     * The same stroke and fill colours are used by the my-location style and by the accuracy
     * circle; the fill alpha of 10 out of 255 is almost transparent.
     */
    private static final int strokeColor = Color.argb(180, 3, 145, 255);
    private static final int fillColor = Color.argb(10, 0, 0, 180);
    private Circle accuracyCircle;
    private TextView errorInfoTv;
    /**
     * Starts as the caller's "address" extra (null when absent), so confirming before any fix
     * returns that value; every successful fix overwrites it.
     */
    private String address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.lbs_map);
        toolbar.setRightText(R.string.save);
        address = getIntent().getStringExtra("address");
        // The bundle must be forwarded before the map is used, because initMap below calls
        // mapView.getMap.
        mapView.onCreate(savedInstanceState);
        // Map setup happens only when the permission is already held; otherwise it waits for a
        // later call to requestLocationPermission.
        requestLocationPermission();
    }


    @OnClick(R.id.confirm)
    private void onConfirmClick(View view) {
        // Sends the latest address, signLat and signLng back with 771, the result code that
        // GPSActivity checks.
        a.a((Object) this).b(true).b(771)
                .a("address", address)
                .a("signLat", latitude)
                .a("signLng", longitude)
                .a();
    }


    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // initMap can run again when requestLocationPermission is repeated after the settings
        // dialog; this guard keeps the map and location source setup to a single pass.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMyLocation();
        }
        locationOverlay = new LocationOverlay(this);
        locationOverlay.register();
        // errorInfoTv is assigned only here, and onLocationChanged depends on it, which is safe
        // only because fixes can start no earlier than this call.
        errorInfoTv = (TextView) findViewById(R.id.location_errInfo_text);
        errorInfoTv.setVisibility(View.GONE);
    }

    /**
     * 设置自定义定位蓝点
     */
    private void setupMyLocation() {
        // Registering this activity makes the map call activate and deactivate, which start and
        // stop the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        setLocationStyle();
    }


    /**
     * 设置自定义定位小蓝点
     */
    private void setLocationStyle() {

        // The style sets a custom icon from gps_point, a stroke width of 5, and the shared stroke
        // and fill colours.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));// 设置小蓝点的图标

        myLocationStyle.strokeColor(strokeColor);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(fillColor);

        aMap.setMyLocationStyle(myLocationStyle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Re-registers the overlay that onPause unregistered; it is null only before initMap.
        if (locationOverlay != null) {
            locationOverlay.register();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters the overlay and detaches its marker, stops location, and clears located. On
        // the next fix the circle is redrawn, the existing marker is reused, and it is handed back
        // to the overlay.
        super.onPause();
        if (locationOverlay != null) {
            locationOverlay.unregister();
            locationOverlay.setMarker(null);
        }
        mapView.onPause();
        // deactivate also destroys and nulls the client, so a later activate builds a new one.
        deactivate();
        located = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is usually already null here after onPause's deactivate; the check covers
        // that case.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive after deactivate has cleared the listener are ignored.
        if (locationChangedListener != null && amapLocation != null) {
            // An error code of 0 is treated as success; any other code is shown in errorInfoTv as
            // the code followed by the error info.
            if (amapLocation.getErrorCode() == 0) {
                errorInfoTv.setVisibility(View.GONE);
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!located) {
                    located = true;
                    // On the first fix, the circle is drawn and the marker created at the fix
                    // position, and the marker is handed to the overlay; later fixes only move
                    // them.
                    drawAccuracyCircle(latLng, amapLocation.getAccuracy());
                    addLocationMarker(latLng);
                    locationOverlay.setMarker(locationMarker);
                } else {
                    accuracyCircle.setCenter(latLng);
                    accuracyCircle.setRadius(amapLocation.getAccuracy());
                    locationMarker.setPosition(latLng);
                }
                address = amapLocation.getAddress();
                latitude = String.valueOf(amapLocation.getLatitude());
                longitude = String.valueOf(amapLocation.getLongitude());

                LogUtils.d(amapLocation.getAddress());
                // The camera recentres at zoom 18 on every successful fix, so any manual panning
                // is undone by the next one.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                errorInfoTv.setVisibility(View.VISIBLE);
                errorInfoTv.setText(errText);
            }
        }
    }


    @Override
    public void activate(OnLocationChangedListener listener) {
        // Stores the listener every time, but creates and starts a client only when none exists,
        // so repeated activation does not start a second client.
        locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Handles a null client. Stopping and destroying it here means location must be restarted
        // through a new activate.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * The radius is the fix's reported accuracy. Any previous circle is removed first, so at most
     * one circle stays on the map.
     */
    private void drawAccuracyCircle(LatLng latLng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(fillColor);
        options.strokeColor(strokeColor);
        options.center(latLng);
        options.radius(radius);
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }
        accuracyCircle = aMap.addCircle(options);
    }

    /**
     * The marker is created only once, with its icon centred on the position by the 0.5, 0.5
     * anchor; later fixes move it with setPosition.
     */
    private void addLocationMarker(LatLng latLng) {
        if (locationMarker == null) {
            BitmapDescriptor des = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.navi_map_gps_locked));
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            options.anchor(0.5f, 0.5f);
            options.position(latLng);
            locationMarker = aMap.addMarker(options);
            locationMarker.setTitle("mylocation");
        }
    }


    /**
     * Uses request code 100 for both the annotation and the request. When the permission is
     * missing, it asks and returns without setting up the map.
     */
    @ApplyPermission(100)
    public void requestLocationPermission() {
        if (!PermissionManager.hasPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
            PermissionManager.requestPermissions(this, getString(R.string.rationale_sdcard), 100,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            return;
        }
        initMap();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The grant is only logged here.
        LogUtils.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // 判断是用户直接拒绝，并设为 Never Ask Again，否则是系统拒绝 （系统拒绝将会弹出系统权限对话框）
        if (PermissionManager.somePermissionPermanentlyDenied(this, perms)) {
            // The dialog uses request code 125, which onActivityResult watches for when the user
            // returns from the settings screen.
            new SettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125)
                    .build()
                    .show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to PermissionManager, with this activity receiving the
        // granted and denied callbacks.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings dialog repeats the permission check, so if the permission is
        // now held the map gets set up.
        if (requestCode == 125) {
            requestLocationPermission();
        }
    }
}
