/*
 * Turns a raw RespResult into a typed model for an IObserResultComplete callback. For RespResult
 * or MsgResult the response passes through whole. For any other class, content is treated as a
 * map, and either the whole map or its entry under key is converted with JsonUtil. Status and
 * message are forwarded unchanged, so the callback decides success through isOk.
 */
package com.dratelin.parking.network.service

import com.orhanobut.logger.Logger
import com.dratelin.parking.model.MsgResult
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.util.JsonUtil

/**
 * 格式为{status: 0,message: "",content: {}}的处理结果类
 */
class ObservableComplete<T>(callback: IObserResultComplete<T>?, private val clazz: Class<T>, private val key: String = "") : IObservableComplete<RespResult> {

    private val callback: IObserResultComplete<T>? = callback

    override fun onComplete(data: RespResult?) {
        Logger.d("onComplete(): response is $data")
        // Classes are compared by simple name, so any class named RespResult or MsgResult takes
        // the pass-through branch.
        if (clazz.simpleName != RespResult::class.java.simpleName && clazz.simpleName != MsgResult::class.java.simpleName) {
            val content = data?.content as Map<*, *>
            // 如果关键字key无值，内容转模型，返回
            if (key == "") {
                val model = JsonUtil.fromJson(content, clazz)
                callback?.onComplete(data!!.status, data.message, model)
                // 如果关键字key有值
            } else {
                // A missing entry becomes the empty string, so a missing value and an empty-string
                // value both give null data.
                val value = content[key] ?: ""
                // 如果get(key) 有值, 内容转模型，返回
                if (value != "") {
                    val model = JsonUtil.fromJson(value, clazz)
                    callback?.onComplete(data!!.status, data.message, model)
                } else {
                    // 如果get(key) 无值
                    callback?.onComplete(data!!.status, data.message, null)
                    Logger.w("onComplete(): value from get(key) is empty")
                }
            }
        } else {
            if (callback != null) {
                callback.onComplete(data!!.status, data.message, data as T?)
            }
        }
    }

    override fun onError(e: Throwable) {
        if (callback != null) {
            callback.onError(e)
        }
    }
}
