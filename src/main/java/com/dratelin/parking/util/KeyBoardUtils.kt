package com.dratelin.parking.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class KeyBoardUtils {

    companion object {
        /**
         * Hides the soft keyboard of the window that holds the view.
         */
        fun hideSoftInput(activity: Activity, view: View) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 hides the keyboard however it was shown, not only when it was shown
            // implicitly.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
