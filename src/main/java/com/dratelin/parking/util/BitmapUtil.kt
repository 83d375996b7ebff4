package com.dratelin.parking.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

class BitmapUtil {

    companion object {
        /**
         * Draws a view that is not attached to a window, e.g. a map marker. The view is measured
         * at its wanted size, which for an empty view is the size of its background.
         */
        fun view2Bitmap(view: View): Bitmap {
            // UNSPECIFIED with size 0 puts no limit on the size the view asks for.
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            // At least 1 px, because createBitmap throws for a zero width or height.
            val width = Math.max(view.measuredWidth, 1)
            val height = Math.max(view.measuredHeight, 1)
            view.layout(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
