// Stand-in for the AMap location SDK (com.amap.api.location), which can't be had here.
package com.amap.api.location;

import android.location.Location;

/** A fix (error code 0) with its address, or a failure (non-zero code with a message). */
public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private final String address;

    /**
     * Android's WGS-84 coordinates are kept as they are; AMap reports GCJ-02 ones in mainland
     * China.
     */
    AMapLocation(Location location, String address) {
        super(location);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
