/*
 * Callback that receives a response's status code, message and parsed data, or a failure.
 */
package com.dratelin.parking.network.service

interface IObserResultComplete<in T>:IBaseComplete {
    fun onComplete(code: Int, message: String, data: T?)
    fun onError(e: Throwable)
}
