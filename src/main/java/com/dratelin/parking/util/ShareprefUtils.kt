package com.dratelin.parking.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Every value lives in one private preferences file. Writes use apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
class ShareprefUtils {

    companion object {
        /**
         * Renaming the file loses every stored value, since reads then go to a new, empty file.
         */
        private const val SP_NAME = "parking_sp"

        private fun sp(context: Context): SharedPreferences {
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }

        /**
         * A null defValue gives null for a missing key; a key stored with another type makes
         * getString throw ClassCastException.
         */
        fun getString(context: Context, key: String, defValue: String?): String? {
            return sp(context).getString(key, defValue)
        }

        /**
         * Returns "" when nothing is stored.
         */
        fun getString(context: Context, key: String): String {
            // The elvis covers the nullable return type of the three-argument version.
            return getString(context, key, "") ?: ""
        }

        fun getBoolean(context: Context, key: String, defValue: Boolean = false): Boolean {
            return sp(context).getBoolean(key, defValue)
        }

        fun saveBoolean(context: Context, key: String, value: Boolean) {
            sp(context).edit().putBoolean(key, value).apply()
        }

        fun saveString(context: Context, key: String, value: String) {
            sp(context).edit().putString(key, value).apply()
        }
    }
}
