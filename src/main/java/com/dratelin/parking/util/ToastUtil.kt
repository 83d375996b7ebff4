/*
 * Shows toasts through one shared CustomToast that inflates the custom toast layout and swaps its
 * text on each call. The companion builds that instance on first use and then keeps reusing it,
 * together with the Context passed the first time.
 */
package com.dratelin.parking.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dratelin.parking.R

class ToastUtil {

    /**
     * Wraps a single Toast whose view is the inflated layout; the text and duration given to the
     * constructor are overwritten by every short or long call.
     */
    class CustomToast(context: Context, text: CharSequence, duration: Int) {
        @SuppressLint("InflateParams")
        private val mRootView = LayoutInflater.from(context).inflate(R.layout.view_common_toast, null)
        private val textView = mRootView.findViewById(R.id.textView) as TextView
        private val toast = Toast(context)

        init {
            // Wrap-content params are set here because the view was inflated without a parent.
            mRootView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.text = text
            toast.duration = duration
            toast.view = mRootView
        }

        /**
         * Duration and text are set before show, so a reused toast always displays the latest
         * message.
         */
        fun short(text: CharSequence) {
            toast.duration = Toast.LENGTH_SHORT
            textView.text = text
            toast.show()
        }

        fun long(text: CharSequence) {
            toast.duration = Toast.LENGTH_LONG
            textView.text = text
            toast.show()
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var toast: CustomToast? = null

        fun short(context: Context, message: String) {
            if (toast == null) {
                toast = ToastUtil.CustomToast(context, message, Toast.LENGTH_SHORT)
            }
            toast?.short(message)
        }

        /**
         * The initial duration does not matter here, because long sets LENGTH_LONG before
         * showing.
         */
        fun long(context: Context, message: String) {
            if (toast == null) {
                toast = ToastUtil.CustomToast(context, message, Toast.LENGTH_SHORT)
            }
            toast?.long(message)
        }
    }
}
