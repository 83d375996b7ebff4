/*
 * Converts between density-independent pixels and physical pixels using the display density,
 * rounding to the nearest whole value; a null context gives 0.
 */
package com.dratelin.parking.util;

import android.content.Context;

public class DensityUtil {


    public static int dip2px(Context ac, float dpValue) {
        if (ac == null) {
            return 0;
        }
        final float scale = ac.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10.3dp at density 1.5 gives 15.45 + 0.5
        // = 15.95, which becomes 15.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context ac, float pxValue) {
        if (ac == null) {
            return 0;
        }
        final float scale = ac.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
