/*
 * Initialises the Umeng SDK and push registration at process start, and keeps the application
 * object in a companion field so context() can return the application context without a Context
 * argument.
 */
package com.dratelin.parking

import android.app.Application
import android.content.Context
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.dratelin.parking.util.UserUtil
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent

class ParkingApp : Application(){
    init {
        // Set during construction, before onCreate runs.
        instance = this
    }


    override fun onCreate() {
        super.onCreate()
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY","Umeng",UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_PUSH_SECRET")
        // Logger output and Umeng logging are turned on only in debug builds.
        if (BuildConfig.DEBUG) {
            Logger.addLogAdapter(AndroidLogAdapter())
            UMConfigure.setLogEnabled(true)
        }
        val mPushAgent = PushAgent.getInstance(this)
        mPushAgent.register(object : IUmengRegisterCallback{
            override fun onSuccess(deviceToken: String) {
                Logger.e("deviceToken: ${deviceToken}")
                // Only a successful registration stores a token, through UserUtil; a failure is
                // just logged.
                UserUtil.saveDeviceToken(deviceToken)
            }

            override fun onFailure(code: String, message: String) {
                Logger.e("onFailure code: ${code}  message: ${message}")
            }
        })
    }



    companion object {
        private var instance: ParkingApp? = null

        fun context(): Context {
            return instance!!
                    .applicationContext
        }
    }




}
