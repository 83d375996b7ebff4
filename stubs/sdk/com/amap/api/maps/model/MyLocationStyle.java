// Stand-in for the AMap map SDK (a renderer, not rebuilt here): how the my-location dot is shown.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int mMyLocationType;

    public MyLocationStyle myLocationType(int type) {
        mMyLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return mMyLocationType;
    }
}
