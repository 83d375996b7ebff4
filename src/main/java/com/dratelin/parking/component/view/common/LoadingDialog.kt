/*
 * Modal spinner dialog: construction sets the content and a square window size, show starts the
 * spin animation on the image, and dismiss stops it before closing.
 */
package com.dratelin.parking.component.view.common

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.view.animation.AnimationUtils
import com.dratelin.parking.R
import com.dratelin.parking.util.AppUtils

/**
 * 说明：等待
 */
class LoadingDialog : Dialog {

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setContentView(R.layout.view_common_loading)

        val size = AppUtils.getScreenSize(context)
        // Both sides are a third of the screen width. For example, a screen 1080 px wide gives a
        // 360 x 360 window.
        window!!.setLayout(size.widthPixels / 3, size.widthPixels / 3)
    }

    override fun show() {
        super.show()

        val loadingAnimation =
            AnimationUtils.loadAnimation(context, R.anim.anim_common_loading)
        findViewById<ImageView>(R.id.imgLoading).apply {
            animation = loadingAnimation
        }
        findViewById<ImageView>(R.id.imgLoading).startAnimation(loadingAnimation)
    }

    override fun dismiss() {
        // The animation is cleared before super.dismiss, so the spin stops before the window
        // closes.
        findViewById<ImageView>(R.id.imgLoading).clearAnimation()

        super.dismiss()
    }
}
