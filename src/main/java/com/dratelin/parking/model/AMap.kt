/*
 * Wraps the AMap location SDK. startLocation builds an option, replaces any earlier client with a
 * new one bound to the application context, and starts periodic positioning. Each successful fix
 * goes to the caller's listener and is cached, so getLongitude, getLatitude and getCityName read
 * the last good fix, falling back to 0.0 or "未知" until one arrives. stopLocation halts and
 * releases the current client.
 */
package com.dratelin.parking.model

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.orhanobut.logger.Logger
import com.dratelin.parking.ParkingApp

/**
 * Description: 高德定位工具类
 */
class AMap {

    /**
     * Interval in milliseconds between fixes; it is read only when startLocation builds its
     * option, so a change takes effect from the next start.
     */
    var mInterval: Long = 1000
    private lateinit var mClient: AMapLocationClient
    private var mAMapLocation: AMapLocation? = null

    /**
     * 开启定位并获取数据
     * @param listener 定位监听事件
     */
    fun startLocation(listener: OnLocationListener?) {
        val option = AMapLocationClientOption().apply {
            setInterval(mInterval)
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Sport
        }

        // A new client is built on every call; the earlier one is stopped and destroyed first.
        stopLocation()
        mClient = AMapLocationClient(ParkingApp.context())
        mClient.setLocationOption(option)
        mClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                if (location != null) {
                    // errorCode 0 marks a successful fix; only then is the location cached, and
                    // only after the listener has already received it.
                    if (location.errorCode == 0) {
                        listener?.onLocation(location)
                        mAMapLocation = location

                    } else {
                        Logger.e("errorCode: ${location.errorCode}   errorMsg: ${location.locationDetail}")
                        listener?.onError(location.errorCode, location.locationDetail)
                    }
                } else {
                    Logger.e("AMapLocation == null")
                }
            }
        })

        mClient.startLocation()
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        // Does nothing before startLocation has built a client.
        if (!::mClient.isInitialized) return
        if (mClient.isStarted) {
            mClient.stopLocation()
        }
        // The client is released whether or not it was started; the cached location is kept, so
        // the getters still return the last fix.
        mClient.onDestroy()
    }

    fun getLongitude(): Double {
        return mAMapLocation?.longitude ?: 0.0
    }

    fun getLatitude(): Double {
        return mAMapLocation?.latitude ?: 0.0
    }

    fun getCityName(): String {
        return mAMapLocation?.city ?: "未知"
    }

    interface OnLocationListener {
        fun onLocation(location: AMapLocation)
        fun onError(code: Int, message: String)
    }

}
