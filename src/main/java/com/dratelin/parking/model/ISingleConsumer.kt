/*
 * Callback contract that receives either one result of type T or an error.
 */
package com.dratelin.parking.model

interface ISingleConsumer<T> {

        fun onSuccess(t: T)

        fun onError(error: Throwable)
}
