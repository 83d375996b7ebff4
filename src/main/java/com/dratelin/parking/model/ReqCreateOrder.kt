package com.dratelin.parking.model

//生成订单
data class ReqCreateOrder(
    val ParkingId: Int,
    val ReservationTime: String,
    val ReservationHours: Int
)
