/*
 * Holds one community's location ids, address, image URL, Float coordinates, price text, sort key
 * and raw creation time.
 */
package com.dratelin.parking.model

data class Community(
    val id: Long,
    val cityId: Long,
    val cityName: String,
    val districtId: Long,
    val name: String,
    val detailAddress: String,
    val quartersImgUrl: String,
    val longitude: Float,
    val latitude: Float,
    val priceDescription: String,
    val sortOrder: Int,
    val createTime: String
) {
}
