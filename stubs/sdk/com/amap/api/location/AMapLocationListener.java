// Stand-in for the AMap location SDK (a device, not present here): the fix callback.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
