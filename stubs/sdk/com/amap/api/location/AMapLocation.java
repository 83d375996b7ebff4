// Stand-in for the AMap location SDK (a device, not present here): one fix, or an error code
// other than 0 with its detail.
package com.amap.api.location;

/**
 * Values are set once by a package-private constructor and only read back; toString runs street
 * and street number together with no separator.
 */
public class AMapLocation {
    private final int mErrorCode;
    private final String mLocationDetail;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;
    private final String mStreet;
    private final String mStreetNum;

    AMapLocation(int errorCode, String locationDetail, double latitude, double longitude,
                 String city, String street, String streetNum) {
        mErrorCode = errorCode;
        mLocationDetail = locationDetail;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mStreet = street;
        mStreetNum = streetNum;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getLocationDetail() {
        return mLocationDetail;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNum() {
        return mStreetNum;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + mErrorCode + ", detail=" + mLocationDetail + ", latitude=" + mLatitude
                + ", longitude=" + mLongitude + ", city=" + mCity + ", street=" + mStreet + mStreetNum + "}";
    }
}
