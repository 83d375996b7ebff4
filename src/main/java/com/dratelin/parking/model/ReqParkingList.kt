package com.dratelin.parking.model

//查询周边的车位
data class ReqParkingList(
    val CityId: Int,
    val DistrictId: Int = 0,
    val Longitude: Float,
    val Latitude: Float,
    val parkLotType: Int = 0,
    val Sort: Int = 0,
    val Key: String = ""
)
