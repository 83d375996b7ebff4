package com.dratelin.parking.util

class ObjectUtil {

    companion object {
        fun isNull(obj: Any?): Boolean {
            return obj == null
        }

        /**
         * Throws NullPointerException for null, otherwise returns the same object as non-null.
         */
        fun <T> requireNonNull(obj: T?): T {
            // The exception has no message; the stack trace points to the caller.
            if (obj == null) {
                throw NullPointerException()
            }
            return obj
        }
    }
}
