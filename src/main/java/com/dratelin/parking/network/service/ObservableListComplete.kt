/*
 * Turns a finished RespResult into a typed list for the callback. The content is either the list
 * itself or, when a key is given, a map whose entry under that key holds the list. The array class
 * is what JsonUtil.fromJsonArray receives to build the elements. Errors pass straight through to
 * the same callback.
 */
package com.dratelin.parking.network.service

import com.orhanobut.logger.Logger
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.util.JsonUtil

class ObservableListComplete<T> : IObservableComplete<RespResult> {

    private val callback: IObserResultComplete<List<T>>?
    private val key: String
    /**
     * The array class, such as Array<OrderListItem>::class.java, is passed to fromJsonArray in
     * place of an element class.
     */
    private val clazz: Class<Array<T>>

    constructor(callback: IObserResultComplete<List<T>>?, clazz: Class<Array<T>>, key: String = "") {
        this.callback = callback
        this.key = key
        this.clazz = clazz
    }

    override fun onComplete(data: RespResult?) {
        Logger.d("onComplete(): response is $data")
        // An empty key, the default, means content is the list itself; any other key, such as
        // "list", reads the list from a map.
        if (key == "") {
            val list = data?.content as List<*>
            val jsonModel = JsonUtil.fromJsonArray(
                    list, clazz
            )
            callback?.onComplete(data!!.status, data!!.message, jsonModel)
        } else {
            val dataMap = data?.content as Map<*, *>
            // A missing entry falls back to "", so it reaches the else branch just as an explicit
            // empty string would.
            val dataJson = dataMap.get(key) ?: ""
            if (dataJson != "") {
                val jsonModel = JsonUtil.fromJsonArray(
                        dataJson, clazz
                )
                callback?.onComplete(data!!.status, data!!.message, jsonModel)
            } else {
                // A missing list still reports the status, so the caller learns the request ended.
                callback?.onComplete(data!!.status, data.message, null)
                Logger.w("onComplete(): value from get(key) is empty")
            }
        }
    }

    override fun onError(e: Throwable) {
        callback?.onError(e)
    }
}
