// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a marker keeps its options, the
// object the app attaches and whether its info window is shown; nothing draws it.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions mOptions;
    private Object mObject;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
