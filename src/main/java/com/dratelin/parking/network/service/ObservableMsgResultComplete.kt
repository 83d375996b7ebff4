/*
 * Reports a MsgResult's status and message to the callback with no payload, and forwards errors
 * unchanged.
 */
package com.dratelin.parking.network.service

import com.orhanobut.logger.Logger
import com.dratelin.parking.model.MsgResult

class ObservableMsgResultComplete<T> : IObservableComplete<MsgResult> {

    private val callback: IObserResultComplete<T>?

    constructor(callback: IObserResultComplete<T>?) {
        this.callback = callback
    }

    override fun onComplete(data: MsgResult?) {
        Logger.d("onComplete(): response is $data")
        // The data argument is always null here, whatever T is.
        callback?.onComplete(data!!.status, data!!.message, null)
    }

    override fun onError(e: Throwable) {
        callback?.onError(e)
    }
}
