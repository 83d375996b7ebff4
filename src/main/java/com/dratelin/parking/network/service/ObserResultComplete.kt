/*
 * Adapts status-coded results to a model callback. A zero code passes only the data on, and any
 * other code is reported through onMessage; code -2 opens the login screen first. For errors, an
 * HTTP failure is first reported as a message with its status code, and then every error reaches
 * the callback's onError.
 */
package com.dratelin.parking.network.service

import android.app.Activity

import com.orhanobut.logger.Logger
import com.dratelin.parking.util.ActivityUtil

import retrofit2.HttpException

/**
 * 格式为{status: 0,message: "",content: {}}的处理结果类
 */
class ObserResultComplete<T>(private val context: Activity, callback: IModelComplete<T>?) : IObserResultComplete<T> {

    private val mCallback: IModelComplete<T>? = callback

    override fun onComplete(code: Int, message: String, data: T?) {
        if (isOk(code)) {
            if (mCallback != null) {
                mCallback.onComplete(data)
            }
        } else {
            //登录，过期
            if (code == -2) {
                //这边跳转登录页面
                ActivityUtil.launchLogin(context)
            }

            if (mCallback != null) {
                mCallback.onMessage(message, code)
            }
        }
    }

    override fun onError(e: Throwable) {
        Logger.e("onError()", e)
        if (e is HttpException) {
            if (mCallback != null) {
                mCallback.onMessage(e.message(), e.code())
            }
        }
        if (mCallback != null) {
            mCallback.onError(e)
        }
    }

}
