// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a marker icon; nothing draws it.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
