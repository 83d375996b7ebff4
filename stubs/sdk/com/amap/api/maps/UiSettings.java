// Stand-in for the AMap map SDK (a renderer, not rebuilt here): the map controls the app sets.
package com.amap.api.maps;

public class UiSettings {
    private boolean mMyLocationButtonEnabled;

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
