/*
 * Holds one district entry that Gson reads from JSON, linked to its province by provinceId.
 */
package com.dratelin.parking.model

import com.google.gson.annotations.SerializedName

data class CityZone(
    @field:SerializedName("districtId")
    val districtId: Int,
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("provinceId")
    val provinceId: Int
) {
}
