/*
 * Holds one parking lot record as parsed from JSON by Gson, with every property read-only and
 * bound by its annotation to a JSON key of the same name. Because the record is immutable, a
 * changed lot needs copy() or a new instance. It implements Serializable so a whole record can go
 * through Java serialization.
 */
package com.dratelin.parking.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data class equality and hashCode cover all 27 constructor properties, so two records that differ
 * only in distanceValue are unequal; createTime stays a raw string and is not parsed here.
 */
data class Parking(
        @SerializedName("parkingId")
        val parkingId:Int,
        @SerializedName("cityId")
        val cityId:Int,
        @SerializedName("userId")
        val userId:Int,
        @SerializedName("lotUserName")
        val lotUserName:String,
        @SerializedName("parkLotType")
        val parkLotType:Int,
        @SerializedName("name")
        val name:String,
        @SerializedName("detailAddress")
        val detailAddress:String,
        @SerializedName("quartersImgUrl")
        val quartersImgUrl:String,
        @SerializedName("parkingLotNo")
        val parkingLotNo:String,
        @SerializedName("parkingLotImgUrl")
        val parkingLotImgUrl:String,
        @SerializedName("hourlyAmount")
        val hourlyAmount:Int,
        @SerializedName("dailyAmount")
        val dailyAmount:Int,
        @SerializedName("longitude")
        val longitude:Float,
        @SerializedName("latitude")
        val latitude:Float,
        @SerializedName("distance")
        val distance:String,
        @SerializedName("distanceValue")
        val distanceValue:Double,
        @SerializedName("totalQuantity")
        val totalQuantity:Int,
        @SerializedName("surplusQuantity")
        val surplusQuantity:Int,
        @SerializedName("detailUrl")
        val detailUrl:String,
        @SerializedName("isAudit")
        val isAudit:Boolean,
        @SerializedName("auditStatus")
        val auditStatus:Int,
        @SerializedName("auditStatusDescription")
        val auditStatusDescription:String,
        @SerializedName("realName")
        val realName:String,
        @SerializedName("contactPhone")
        val contactPhone:String,
        @SerializedName("communityPosition")
        val communityPosition:String,
        @SerializedName("buildingNo")
        val buildingNo:String,
        @SerializedName("createTime")
        val createTime:String
):Serializable
