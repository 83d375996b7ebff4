/*
 * Wraps the parking, city and community endpoints. Each method gets an Observable from
 * ParkingInterface and passes it to execute, with a handler that converts the RespResult content.
 * Every list result is read from the "list" field and parsed as an array of the element type.
 * Applying for a parking space and updating rent times hand the raw RespResult to the callback
 * instead. File uploads go to a caller-supplied URL rather than the base address.
 */
package com.dratelin.parking.network.service

import android.app.Activity

import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.CityZone
import com.dratelin.parking.model.Community
import com.dratelin.parking.model.ImageUrl
import com.dratelin.parking.model.Parking
import com.dratelin.parking.model.RentTime
import com.dratelin.parking.model.ReqApplyParking
import com.dratelin.parking.model.ReqParkingList
import com.dratelin.parking.model.RespResult

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

class CityApiService : BaseApiService<CityApiService.ParkingInterface>() {

    init {
        // Creates the interface instance that every method below reaches through getApiManager.
        initApiManager(ParkingInterface::class.java)
    }

    /**
     * 获取城市区域
     */
    fun getZonesOfCity(cityId: Int, callback: IObserResultComplete<List<CityZone>>?) {
        val ob = getApiManager().getZonesOfCity(cityId)
        execute(ob, ObservableListComplete(callback, Array<CityZone>::class.java, "list"))
    }

    /**
     * 获取城市
     */
    fun getCities(callback: IObserResultComplete<List<CityObj>>?) {
        val ob = getApiManager().cities
        execute(ob, ObservableListComplete(callback, Array<CityObj>::class.java, "list"))
    }

    /**
     * 获取车位列表
     */
    fun getParkingList(reqBody: ReqParkingList, callback: IObserResultComplete<List<Parking>>?) {
        // Only the body is passed, so the Content-Type header parameter keeps its default of
        // application/json.
        val ob = getApiManager().getParkingList(reqBody)
        execute(ob, ObservableListComplete(callback, Array<Parking>::class.java, "list"))
    }

    /**
     * 获取我的车位，车位列表
     */
    fun getMyParkingList(callback: IObserResultComplete<List<Parking>>?) {
        val ob = getApiManager().myParkingList
        execute(ob, ObservableListComplete(callback, Array<Parking>::class.java, "list"))
    }

    /**
     * 提交申请车位
     */
    fun applyParking(activity: Activity, reqBody: ReqApplyParking, callback: IObserResultComplete<RespResult>?) {
        val ob = getApiManager().applyParking(reqBody)
        // The class is RespResult, so the handler skips content parsing and passes the whole
        // response as data.
        execute(ob, ObservableComplete(callback, RespResult::class.java))
    }

    /**
     * 上传图片
     */
    fun uploadFile(url: String, part: MultipartBody.Part, callback: IObserResultComplete<ImageUrl>?) {
        // Because the parameter is annotated @Url, an absolute url such as
        // ApiConfig.Server.UPLOAD_URL replaces the base URL for this one call.
        val ob = getApiManager().uploadFile(url, part)
        // No key is given, so the whole content map is converted to ImageUrl.
        execute(ob, ObservableComplete(callback, ImageUrl::class.java))
    }

    /**
     * 获取时间段选项列表（服务器接口给出的）
     */
    fun getRentTime(callback: IObserResultComplete<List<RentTime>>?) {
        val ob = getApiManager().rentTime
        execute(ob, ObservableListComplete(callback, Array<RentTime>::class.java, "list"))
    }

    /**
     * 设置出租时间
     */
    fun updateRentTime(json: String, callback: IObserResultComplete<RespResult>?) {
        // The json string is sent as-is with an application/json media type, without going through
        // Retrofit's body converter.
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val ob = getApiManager().updateRentTime(body)
        execute(ob, ObservableComplete(callback, RespResult::class.java))
    }

    /**
     * 获取小区列表
     */
    fun getCommunityList(longitude: Float, latitude: Float, callback: IObserResultComplete<List<Community>>?) {
        // The cityId query is fixed at 0, so only the coordinates change the result.
        val ob = getApiManager().getCommunityList(0, longitude, latitude)
        execute(ob, ObservableListComplete(callback, Array<Community>::class.java, "list"))
    }

    interface ParkingInterface {

        /**
         * 获取城市列表
         */
        @get:GET("parking/citylist")
        val cities: Observable<RespResult>

        /**
         * 城市的区域列表
         */
        @GET("parking/districtList")
        fun getZonesOfCity(@Query("cityId") cityId: Int): Observable<RespResult>

        /**
         * 车位列表，请求体以 JSON 提交
         */
        @POST("parking/list")
        fun getParkingList(@Body body: ReqParkingList, @Header("Content-Type") contentType: String = "application/json"): Observable<RespResult>

        /**
         * 获取我的车位
         */
        @get:GET("parking/my")
        val myParkingList: Observable<RespResult>

        /**
         * 获取出租时间
         */
        @get:GET("parking/rent")
        val rentTime: Observable<RespResult>

        /**
         * 设置出租时间
         */
        @POST("parking/rent")
        fun updateRentTime(@Body body: RequestBody): Observable<RespResult>

        /**
         * 获取小区列表
         */
        @GET("parking/communityList")
        fun getCommunityList(
                @Query("cityId") cityId: Int,
                @Query("longitude") longitude: Float,
                @Query("latitude") latitude: Float
        ): Observable<RespResult>

        /**
         * 提交车位信息
         */
        @POST("parking/apply")
        fun applyParking(@Body body: ReqApplyParking): Observable<RespResult>

        // 文件上传接口
        @Multipart
        @POST
        fun uploadFile(@Url url: String, @Part part: MultipartBody.Part): Observable<RespResult>
    }
}
