/*
 * Provides device location from the AMap SDK as Rx streams delivered on the Android main thread,
 * plus a launcher for route navigation in the external AMap app. The chainable setters interval
 * and locationMode store fields that startSportLocation reads when its stream is subscribed. The
 * sport stream keeps emitting fixes until an error, which stops location and is then passed to the
 * callback. startOnceLocation delivers a single fix and ignores both setters. Both start methods
 * pass their subscription to add, and stopLocation shuts down the current client and calls clear.
 */
package com.dratelin.parking.model

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.orhanobut.logger.Logger
import com.dratelin.parking.ParkingApp
import com.dratelin.parking.network.service.IObservableComplete
import com.dratelin.parking.util.ToastUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URISyntaxException

/**
 * Wraps one AMap location client in Rx streams; each start call destroys the client before it and
 * replaces mClient, so only the latest client is reachable by stopLocation.
 */
class Location : BaseRxModel() {

    /**
     * Fallback interval in milliseconds, used at start and whenever interval receives a
     * non-positive value.
     */
    private val DEFAULT_INTERVAL = 2000L

    private var mInterval: Long = DEFAULT_INTERVAL

    /**
     * Read only by startSportLocation; startOnceLocation builds its option without it.
     */
    private var mLocationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

    /**
     * Declared lateinit because no client exists until a start method runs, so every use is
     * guarded by isInitialized.
     */
    private lateinit var mClient: AMapLocationClient

    private val AMAP_NAVI_PACKAGE_NAME = "com.autonavi.minimap"

    //设置定位间隔【默认2秒】
    fun interval(interval: Long): Location {
        // Non-positive values fall back: interval(0) or interval(-5) leaves 2000, while
        // interval(500) keeps 500.
        mInterval = if (interval <= 0) DEFAULT_INTERVAL else interval
        return this
    }

    //设置定位模式
    fun locationMode(mode: AMapLocationClientOption.AMapLocationMode): Location {
        mLocationMode = mode
        return this
    }

    fun startSportLocation(callback: IObservableComplete<in AMapLocation>): Location {
        // Setup runs inside the create block, so the interval and mode in effect at subscription
        // time are used, and the client is built on an io scheduler thread.
        add(Observable.create({ emitter: ObservableEmitter<AMapLocation> ->
            val clientOption = AMapLocationClientOption()
            clientOption.interval = mInterval
            clientOption.locationMode = mLocationMode
            clientOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Sport
            if (::mClient.isInitialized) mClient.onDestroy()
            mClient = AMapLocationClient(ParkingApp.context())
            mClient.setLocationOption(clientOption)
            mClient.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    if (location != null) {
                        // Only errorCode 0 counts as a fix; any other code ends the stream with an
                        // error carrying locationDetail.
                        if (location.errorCode == 0) {
                            emitter.onNext(location)
                        } else {
                            //显示错误信息：errorCode是错误码，locationDetail是错误详情
                            Logger.e("errorCode: " + location.errorCode +
                                    "   errorMsg: " + location.locationDetail)
                            emitter.onError(Exception(location.locationDetail))
                        }
                    } else {
                        Logger.e("AMapLocation == null")
                        emitter.onError(Exception("AMapLocation == null"))
                    }
                }

            })
            mClient.startLocation()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ amapLocation: AMapLocation ->
                    callback.onComplete(amapLocation)
                }, { error: Throwable ->
                    stopLocation()
                    // stopLocation has already run on this path, stopping this client and clearing
                    // subscriptions before the callback sees the error.
                    callback.onError(error)
                }))
        return this
    }

    /**
     * Requests a one-shot fix with the SignIn purpose; neither mInterval nor mLocationMode is
     * applied here.
     */
    fun startOnceLocation(callback: ISingleConsumer<in AMapLocation>): Location {
        // Unlike the sport stream, a failure goes straight to callback.onError without
        // stopLocation, so the client is left for the next start or stop call.
        add(Single.create({ emitter: SingleEmitter<AMapLocation> ->
            val clientOption = AMapLocationClientOption()
            clientOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
            if (::mClient.isInitialized) mClient.onDestroy()
            mClient = AMapLocationClient(ParkingApp.context())
            // Captured locally so the listener stops the client it belongs to, even after a later
            // start call has replaced mClient.
            val client = mClient
            mClient.setLocationOption(clientOption)
            mClient.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    // A Single takes one value, so the client stops after its first answer.
                    client.stopLocation()
                    if (location != null) {
                        if (location.errorCode == 0) {
                            emitter.onSuccess(location)
                        } else {
                            //显示错误信息：errorCode是错误码，locationDetail是错误详情
                            Logger.e("errorCode: " + location.errorCode +
                                    "   errorMsg: " + location.locationDetail)
                            emitter.onError(Exception(location.locationDetail))
                        }
                    } else {
                        Logger.e("AMapLocation == null")
                        emitter.onError(Exception("AMapLocation == null"))
                    }
                }

            })
            mClient.startLocation()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ amapLocation: AMapLocation ->
                    callback.onSuccess(amapLocation)
                }, { error: Throwable ->
                    callback.onError(error)
                }))
        return this
    }

    //清除资源
    fun stopLocation() {
        Logger.e("stopLocation")
        if (::mClient.isInitialized) {
            // A started client is stopped first; every client is destroyed.
            if (mClient.isStarted) {
                mClient.stopLocation()
            }
            // After onDestroy, mClient stays initialized and still refers to the destroyed client.
            mClient.onDestroy()
        }
        // Subscriptions are cleared even before a client exists, so a pending answer is dropped.
        clear()
    }

    //调起高德地图App导航到目的地
    fun openAmapAppToNavi(context: Context, lon: Double, lat: Double, destName: String) {
        try {
            // Latitude and longitude are joined as plain Double text, and only destName goes
            // through Uri.encode. Intent.getIntent parses the string and throws URISyntaxException
            // if it is malformed.
            val intent = Intent.getIntent("androidamap://route?sourceApplication=softname&sname=我的位置&dlat=" + lat + "&dlon=" + lon + "&dname=" + Uri.encode(destName) + "&dev=0&m=0&t=2")
            // If the package is missing, a toast asks the user to install the app and no activity
            // is started.
            if (isInstallPackage(AMAP_NAVI_PACKAGE_NAME)) {
                context.startActivity(intent)
                Logger.e("高德地图客户端已经安装")
            } else {
                Logger.e("没有安装高德地图客户端")
                ToastUtil.short(context, "请安装高德地图App")
            }
        } catch (e: URISyntaxException) {
            // A parse failure is only printed; nothing is started and the user is not told.
            e.printStackTrace()
        }
    }

    //根据包名检测APP是否安装
    private fun isInstallPackage(packageName: String): Boolean {
        // Installation is judged by whether the package manager knows the package.
        return try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and the catch
            // turns that into false.
            ParkingApp.context().packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

}
