// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a camera move, the position it goes to.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
