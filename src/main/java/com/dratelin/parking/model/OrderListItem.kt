/*
 * Holds one order as the list and detail requests return it, with its nested Parking record; Java
 * serialization of an item also needs Parking to be serializable.
 */
package com.dratelin.parking.model

import java.io.Serializable

data class OrderListItem(
    val orderId: Long,
    val userId: Long,
    val parkingSpaceId: Long,
    val parkingLotNo: String,
    val orderSubject: String,
    val reservationTime: String,
    val reservationHours: Int,
    val originalAmount: Int,
    val orderAmount: Int,
    val orderType: Int,
    val status: Int,
    val statusDescription: String,
    val payType: Int,
    val payTime: String,
    val remark: String,
    val parkingInfo: Parking,
    val createTime: String
) : Serializable
