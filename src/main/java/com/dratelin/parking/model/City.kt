/*
 * Keeps the current city, district, location and parking-list filters, and turns them into city
 * API calls whose results go to an IModelComplete callback. Most calls wrap the callback in
 * ObserResultComplete together with an Activity. applyParking, uploadFile and getCommunityList
 * check the code with isOk themselves: a non-zero code sends the server message to onMessage, and
 * a thrown error goes to onError. initService and destroyService pass straight through to the
 * service's initDispose and clearDispose.
 */
package com.dratelin.parking.model

import android.app.Activity
import com.amap.api.location.AMapLocation
import com.orhanobut.logger.Logger
import com.dratelin.parking.network.config.ApiConfig
import com.dratelin.parking.network.service.CityApiService
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.network.service.IObserResultComplete
import com.dratelin.parking.network.service.ObserResultComplete
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class City() : BaseServiceModel() {

    private val cityService: CityApiService = CityApiService()

    var cityId: Int = 0
    var districtId: Int = 0
    /**
     * -1 marks an unset location, which is the value that clearLocation restores.
     */
    var longitude: Float = -1F
    var latitude: Float = -1F


    var aMapLocation: AMapLocation? = null

    var parkLotType: Int = 0

    var sortType: Int = 0

    var searchKey: String = ""

    override fun initService() {
        cityService.initDispose()
    }

    override fun destroyService() {
        cityService.clearDispose()
    }

    /**
     * getLocCityId searches this list. It starts empty, so lookups return 0 until cities are put
     * in it.
     */
    var selectCityList: MutableList<CityObj>? = ArrayList()



    fun updateLocation() {
        // With no aMapLocation, both coordinates become 0 rather than -1.
        longitude = aMapLocation?.longitude?.toFloat() ?: 0f
        latitude = aMapLocation?.latitude?.toFloat() ?: 0f
    }

    fun updateLocation(lng: Float, lat: Float) {
        longitude = lng
        latitude = lat
    }

    fun clearLocation(){
        longitude = -1F
        latitude = -1F
    }

    fun getLocCityId(cityName: String): Int {
        // Removes every 市 (city) character, so a name with the suffix still matches a list entry
        // stored without it.
        val searchCity = cityName.replace("市", "")
        var cityId = 0
        // The first exact match wins. No match, or a null list, leaves the result at 0.
        selectCityList?.filter { it.cityName == searchCity }?.let {
            if (it.isNotEmpty()) {
                it[0].apply {
                    cityId = this.cityId
                }
            }
        }
        return cityId
    }


    fun getZonesOfCity(context: Activity, callback: IModelComplete<List<CityZone>>?) {
        // Asks for the zones of the current cityId, which stays 0 until it is set.
        cityService.getZonesOfCity(cityId, ObserResultComplete(context, callback))
    }

    fun getCities(context: Activity, callback: IModelComplete<List<CityObj>>?) {
        cityService.getCities(ObserResultComplete(context, callback))
    }

    fun getParkingList(context: Activity, callback: IModelComplete<List<Parking>>?) {
        // The query is built from the current fields, so set cityId, districtId, location,
        // parkLotType, sortType and searchKey before calling.
        val reqParkingList = ReqParkingList(cityId,districtId,  longitude, latitude, parkLotType, sortType, searchKey)
        cityService.getParkingList(reqParkingList, ObserResultComplete(context, callback))
    }

    fun getMyParkingList(context: Activity, callback: IModelComplete<List<Parking>>?) {
        cityService.getMyParkingList(ObserResultComplete(context, callback))
    }

    fun applyParking(activity: Activity, body: ReqApplyParking, callback: IModelComplete<RespResult>?) {
        // Code 0 passes data, which may be null, to onComplete, and any other code passes only the
        // message to onMessage.
        cityService.applyParking(activity, body, object : IObserResultComplete<RespResult?> {
            override fun onComplete(code: Int, message: String, data: RespResult?) {
                Logger.e("applyParking code: $code  message: $message   data:$data")
                if (!isOk(code)) {
                    callback?.onMessage(message)
                } else {
                    callback?.onComplete(data)
                }
            }

            override fun onError(e: Throwable) {
                Logger.e("applyParking e: $e")
                callback?.onError(e)
            }
        })
    }


    fun uploadFile(file: File, callback: IModelComplete<ImageUrl>?) {
        // The whole file goes as a single multipart part named UpLoadFile, keeping the file's own
        // name.
        var fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part = MultipartBody.Part.createFormData("UpLoadFile", file.name, fileBody)
        // The upload goes to the fixed upload URL from ApiConfig rather than the service's usual
        // endpoint choice.
        cityService.uploadFile(ApiConfig.Server.UPLOAD_URL, part, object : IObserResultComplete<ImageUrl?> {
            override fun onComplete(code: Int, message: String, data: ImageUrl?) {
                Logger.e("uploadFile code: $code  message: $message   data:$data")
                if (!isOk(code)) {
                    callback?.onMessage(message)
                } else {
                    callback?.onComplete(data)
                }
            }

            override fun onError(e: Throwable) {
                Logger.e("uploadFile e: $e")
                callback?.onError(e)
            }
        })
    }

    fun getRentTime(context: Activity, callback: IModelComplete<List<RentTime>>?) {
        cityService.getRentTime(ObserResultComplete(context, callback))
    }

    fun updateRentTime(context: Activity, json: String,callback: IModelComplete<RespResult>?) {
        cityService.updateRentTime(json,ObserResultComplete(context, callback))
    }

    fun getCommunityList(callback: IModelComplete<List<Community>>?) {
        // Sends the current longitude and latitude, which are still -1 if no location has been
        // set.
        cityService.getCommunityList(longitude, latitude, object : IObserResultComplete<List<Community>?> {
            override fun onComplete(code: Int, message: String, data: List<Community>?) {
                if (isOk(code)) {
                    callback?.onComplete(data)
                } else {
                    callback?.onMessage(message)
                }
            }

            override fun onError(e: Throwable) {
                callback?.onError(e)
            }
        })
    }

}
