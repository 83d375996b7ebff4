// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a marker keeps its options and the
// object the app attaches; nothing draws it or its info window.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions mOptions;
    private Object mObject;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    /**
     * Does nothing here; the SDK shows the marker's info window.
     */
    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
