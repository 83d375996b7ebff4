// Stand-in for the AMap location SDK (a device, not present here): after startLocation the client
// delivers, on the main looper, the position set with setMockLocation, or error 13 when none is set.
// Every caller stops after its first answer, so one answer is delivered per start.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile AMapLocation sPosition;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile AMapLocationListener mListener;
    private volatile boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            AMapLocation position = sPosition;
            if (mListener != null) {
                mListener.onLocationChanged(position != null ? position
                        : new AMapLocation(13, "定位失败，当前没有可用的位置", 0, 0, "", "", ""));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /** Sets the position every client delivers from now on. */
    public static void setMockLocation(double latitude, double longitude, String city, String street, String streetNum) {
        sPosition = new AMapLocation(0, "", latitude, longitude, city, street, streetNum);
    }

    /** Removes the position; clients then deliver an error. */
    public static void clearMockLocation() {
        sPosition = null;
    }

    /** One answer per start, so interval, mode and purpose change nothing here. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        mStarted = true;
        // Posts a single answer; the SDK keeps sending fixes every interval until stopLocation.
        mHandler.post(mDeliver);
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
