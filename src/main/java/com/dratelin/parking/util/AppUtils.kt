package com.dratelin.parking.util

import android.content.Context
import android.util.DisplayMetrics

class AppUtils {

    companion object {
        /**
         * The screen size in pixels, read from the display metrics of the context's resources.
         */
        fun getScreenSize(context: Context): DisplayMetrics {
            // Read widthPixels and heightPixels from the result; it is the resources' own object,
            // not a copy made here.
            return context.resources.displayMetrics
        }
    }
}
