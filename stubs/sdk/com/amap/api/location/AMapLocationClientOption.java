// Stand-in for the AMap location SDK (a device, not present here): the options the app sets.
package com.amap.api.location;

/**
 * Holds interval, mode and purpose; the mode enum has only Hight_Accuracy, unlike the SDK, which
 * also offers Battery_Saving and Device_Sensors.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationPurpose { SignIn, Sport }

    private long mInterval = 2000;
    private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose mLocationPurpose;

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public AMapLocationMode getLocationMode() {
        return mLocationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        mLocationMode = locationMode;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return mLocationPurpose;
    }

    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
        mLocationPurpose = locationPurpose;
    }
}
