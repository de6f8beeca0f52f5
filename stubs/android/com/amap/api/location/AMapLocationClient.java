// Stand-in for the AMap location SDK (com.amap.api.location), which can't be had here.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One fix per startLocation from android's LocationManager (the newest last known location, else
 * the first update of an enabled provider within 30 s), with the address from Geocoder. The result
 * reaches the listener on the main thread.
 */
public class AMapLocationClient {

    private static final long TIMEOUT_MS = 30000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private int session;

    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopUpdates();
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            post(session, new AMapLocation(13, "定位超时，请检查定位服务"));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Each call gives at most one result, whereas the AMap SDK keeps reporting at its interval
     * until stopLocation unless once-location is set.
     */
    public void startLocation() {
        stopLocation();
        List<String> providers = new ArrayList<>();
        if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            // Android's network provider takes the place of AMap's own Wi-Fi and cell positioning.
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            Location best = null;
            List<String> enabled = new ArrayList<>();
            for (String provider : providers) {
                if (locationManager != null && locationManager.isProviderEnabled(provider)) {
                    enabled.add(provider);
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            }
            if (enabled.isEmpty()) {
                post(session, new AMapLocation(13, "没有可用的定位方式，请打开定位服务"));
            } else if (best != null) {
                deliver(best);
            } else {
                for (String provider : enabled) {
                    locationManager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
                }
                mainHandler.postDelayed(timeout, TIMEOUT_MS);
            }
        } catch (SecurityException e) {
            post(session, new AMapLocation(12, "缺少定位权限"));
        }
    }

    private void deliver(final Location location) {
        final int current = session;
        if (!Geocoder.isPresent()) {
            post(current, new AMapLocation(location, null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The address comes from Android's Geocoder and is null when that fails, while
                // AMap gets it from its own reverse geocoding.
                post(current, new AMapLocation(location, lookUpAddress(location)));
            }
        }).start();
    }

    private String lookUpAddress(Location location) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no network or no geocoding service: the fix goes out without an address
        }
        return null;
    }

    /** Results of an older session (before stopLocation) are dropped. */
    private void post(final int forSession, final AMapLocation result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (forSession == session && listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }

    private void stopUpdates() {
        mainHandler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(updateListener);
        }
    }

    public void stopLocation() {
        session++;
        stopUpdates();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
