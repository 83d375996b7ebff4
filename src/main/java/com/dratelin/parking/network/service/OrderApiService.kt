/*
 * Exposes the order endpoints. Each public method builds a request through the Retrofit interface
 * returned by getApiManager and hands it to execute, along with a completion handler that decides
 * how the response content is typed. Single results go through ObservableComplete with an empty
 * key, and lists go through ObservableListComplete with the "list" key. The init block registers
 * OrderInterface at construction, before any method can call getApiManager.
 */
package com.dratelin.parking.network.service

import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.model.ParkingOrderInit
import com.dratelin.parking.model.ReqCreateOrder
import com.dratelin.parking.model.RespResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

class OrderApiService : BaseApiService<OrderApiService.OrderInterface>() {

    /**
     * Retrofit turns each annotated method into an HTTP call, and every call returns a raw
     * RespResult for the handler to unpack.
     */
    interface OrderInterface {
        //获取订单创建初始信息
        @GET("parking/orderInit")
        fun getParkingOrderInit(@Query("ParkingId") parkingId: String,
                                @Query("ReservationHours") reservationHours: Int
        ): Observable<RespResult>

        /**
         * contentType defaults to application/json, so callers supply only the body.
         */
        @POST("order/create")
        fun createOrder(
                @Body body: ReqCreateOrder,
                @Header("Content-Type") contentType: String = "application/json"
        ): Observable<RespResult>

        @GET("order/my")
        fun getOrderList(
        ): Observable<RespResult>

        @GET("order/{orderId}")
        fun getOrderDetail(
                @Path("orderId") orderId: Long
        ): Observable<RespResult>

        /**
         * Cancelling is a GET with the id in the path; for example, orderId 42 requests
         * order/42/cancel.
         */
        @GET("order/{orderId}/cancel")
        fun cancelOrder(
                @Path("orderId") orderId: Long
        ): Observable<RespResult>

        /**
         * All three values go as query parameters, so content and imgUrl are URL-encoded into the
         * request line.
         */
        @GET("order/dissent")
        fun dissentOrder(
                @Query("orderId") orderId: Long,
                @Query("content") content: String,
                @Query("imgUrl") imgUrl: String
        ): Observable<RespResult>
    }

    init {
        initApiManager(OrderApiService.OrderInterface::class.java)
    }

    /**
     * reservationHours defaults to 1; the response is handed over with ParkingOrderInit as the
     * target class and an empty key.
     */
    fun getParkingOrderInit(parkingId: String,
                            reservationHours: Int = 1,
                            callback: IObserResultComplete<ParkingOrderInit>?) {
        execute(
                getApiManager().getParkingOrderInit(parkingId, reservationHours),
                ObservableComplete(
                        callback,
                        ParkingOrderInit::class.java,
                        ""
                )
        )
    }

    /**
     * The target class is RespResult itself rather than a model class, and cancelOrder and
     * dissentOrder follow the same pattern.
     */
    fun createOrder(reqCreateOrder: ReqCreateOrder,
                    callback: IObserResultComplete<RespResult>?){
        execute(
                getApiManager().createOrder(reqCreateOrder),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }

    /**
     * Orders are read from the content map's "list" entry; if that entry is absent, the callback
     * still gets status and message, with null data.
     */
    fun getOrderList(callback: IObserResultComplete<List<OrderListItem>>?){
        execute(
                getApiManager().getOrderList(),
                ObservableListComplete(
                        callback,
                        Array<OrderListItem>::class.java,
                        "list"
                )
        )
    }

    /**
     * The detail call reuses the list handler and the "list" key, so the order arrives as a
     * List<OrderListItem> rather than a single object.
     */
    fun getOrderDetail(orderId:Long,callback: IObserResultComplete<List<OrderListItem>>?){
        execute(
                getApiManager().getOrderDetail(orderId),
                ObservableListComplete(
                        callback,
                        Array<OrderListItem>::class.java,
                        "list"
                )
        )
    }

    fun cancelOrder(orderId: Long,
                    callback: IObserResultComplete<RespResult>?){
        execute(
                getApiManager().cancelOrder(orderId),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }

    fun dissentOrder(orderId:Long,content:String,imgUrl:String,
                    callback: IObserResultComplete<RespResult>?){
        execute(
                getApiManager().dissentOrder(orderId,content,imgUrl),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }

}
