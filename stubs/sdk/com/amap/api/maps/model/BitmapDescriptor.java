// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a marker icon, kept as the bitmap
// or the resource id it was made from; nothing draws it.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /** The bitmap given to fromBitmap; null for an icon made from a resource. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The id given to fromResource; 0 for an icon made from a bitmap. */
    public int getResourceId() {
        return mResourceId;
    }
}
