package com.dratelin.parking.util

class StringUtil {

    companion object {
        /**
         * Null, empty and whitespace-only strings are blank.
         */
        fun isBlank(str: String?): Boolean {
            // e.g. "  \t" is blank and " a " is not.
            return str == null || str.isBlank()
        }

        fun isNotBlank(str: String?): Boolean {
            return !isBlank(str)
        }
    }
}
