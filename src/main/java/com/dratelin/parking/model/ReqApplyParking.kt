/*
 * Carries a parking-lot application: place, images, whole-number hourly and daily amounts, and
 * contact details.
 */
package com.dratelin.parking.model

/**
 * Only Longitude and Latitude may be omitted; both then default to the string 0.0.
 */
data class ReqApplyParking(
        val CityId:Int,
        val Name:String,
        val DetailAddress:String,
        val QuartersImgUrl:String,
        val ParkingLotNo:String,
        val ParkingLotImgUrl:String,
        val HourlyAmount:Int,
        val DailyAmount:Int,
        val Longitude:String="0.0",
        val Latitude:String="0.0",
        val RealName:String,
        val ContactPhone:String,
        val BuildingNo:String,
        val CommunityPosition:String
)
