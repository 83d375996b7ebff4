/*
 * Wraps the order requests of OrderApiService and turns each IObserResultComplete reply into an
 * IModelComplete callback. Callers set parkingId, reservationTime and reservationHours on the
 * instance before they make requests. getParkingOrderInit reads parkingId and reservationHours,
 * and createOrder reads all three. Every request branches on isOk(code): a passing code sends the
 * data to onComplete, any other code sends the server message to onMessage, and a thrown error
 * goes to onError. A null callback drops the reply.
 */
package com.dratelin.parking.model

import com.orhanobut.logger.Logger
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.network.service.IObserResultComplete
import com.dratelin.parking.network.service.OrderApiService

/**
 * 订单模型
 */
class Order : BaseServiceModel() {
    /**
     * All requests from this model go through one service instance, so the setup done in
     * initService and the cleanup done in destroyService cover every call below.
     */
    private val mOrderService = OrderApiService()

    override fun initService() {
        mOrderService.initDispose()
    }

    override fun destroyService() {
        mOrderService.clearDispose()
    }

    // 停车场id
    var parkingId = ""

    // 预约时间
    var reservationTime = ""

    // 预约时长
    var reservationHours = 1


    // 获取订单初始状态
    fun getParkingOrderInit(callback: IModelComplete<in ParkingOrderInit>?) {
        mOrderService.getParkingOrderInit(parkingId, reservationHours, object : IObserResultComplete<ParkingOrderInit> {
            override fun onComplete(code: Int, message: String, data: ParkingOrderInit?) {
                // Only this request logs failures and passes the code along with the message; the
                // other methods pass just the message.
                if (!isOk(code)) {
                    Logger.e("getParkingOrderInit failed, code is $code, message:$message")
                    callback?.onMessage(message, code)
                } else {
                    callback?.onComplete(data)
                }
            }

            override fun onError(e: Throwable) {
                Logger.e("getParkingOrderInit() throw error $e")
                callback?.onError(e)
            }

        })
    }

    fun createOrder(callback: IModelComplete<in RespResult>?) {
        // parkingId must hold a decimal integer string here, because toInt on the default empty
        // string throws NumberFormatException before any request is sent. For example, parkingId
        // "12" with reservationHours 1 builds ReqCreateOrder(12, reservationTime, 1).
        val reqCreateOrder = ReqCreateOrder(parkingId.toInt(), reservationTime, reservationHours)
        mOrderService.createOrder(reqCreateOrder, object : IObserResultComplete<RespResult> {
            override fun onComplete(code: Int, message: String, data: RespResult?) {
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

    fun getOrderList(callback: IModelComplete<in List<OrderListItem>>?) {
        mOrderService.getOrderList(object : IObserResultComplete<List<OrderListItem>> {
            override fun onComplete(code: Int, message: String, data: List<OrderListItem>?) {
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

    /**
     * The detail reply is typed as a list of OrderListItem, the same shape that getOrderList
     * returns, rather than as a single item.
     */
    fun getOrderDetail(orderId: Long, callback: IModelComplete<in List<OrderListItem>>?) {
        mOrderService.getOrderDetail(orderId, object : IObserResultComplete<List<OrderListItem>> {
            override fun onComplete(code: Int, message: String, data: List<OrderListItem>?) {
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

    fun cancelOrder(orderId: Long, callback: IModelComplete<in RespResult>?) {
        mOrderService.cancelOrder(orderId, object : IObserResultComplete<RespResult> {
            override fun onComplete(code: Int, message: String, data: RespResult?) {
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


    /**
     * content and imgUrl are forwarded unchanged with the order id, and nothing here checks them.
     */
    fun dissentOrder(orderId: Long, content: String, imgUrl: String, callback: IModelComplete<in RespResult>?) {
        mOrderService.dissentOrder(orderId, content, imgUrl, object : IObserResultComplete<RespResult> {
            override fun onComplete(code: Int, message: String, data: RespResult?) {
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
