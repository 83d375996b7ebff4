/*
 * Callback that receives only the parsed data, or the error raised by the request.
 */
package com.dratelin.parking.network.service

interface IObservableComplete<in T>:IBaseComplete {
    fun onComplete(data: T?)
    fun onError(e: Throwable)
}
