/*
 * Holds one city record that Gson fills from JSON, with coordinates, a sort key and a raw
 * creation-time string.
 */
package com.dratelin.parking.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets instances pass through Java object serialization.
 */
data class CityObj(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("cityId")
    val cityId: Int,
    @field:SerializedName("cityName")
    val cityName: String,
    @field:SerializedName("longitude")
    val longitude: Double,
    @field:SerializedName("latitude")
    val latitude: Double,
    @field:SerializedName("sortOrder")
    val sortOrder: Int,
    @field:SerializedName("createTime")
    val createTime: String): Serializable {
}
