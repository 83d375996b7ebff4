// Stand-in for the AMap map SDK (a renderer, not rebuilt here): what a marker is made from.
package com.amap.api.maps.model;

/**
 * Chains a marker's position and its drag and flat flags; icon, title and snippet discard their
 * argument here, unlike the SDK, which keeps them.
 */
public class MarkerOptions {
    private LatLng mPosition;
    private boolean mDraggable;
    private boolean mFlat;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public void setFlat(boolean flat) {
        mFlat = flat;
    }

    public boolean isFlat() {
        return mFlat;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isDraggable() {
        return mDraggable;
    }
}
