/*
 * Holds one coupon owned by a user, as Gson reads it from JSON, linking the user, the coupon and
 * the order it applies to.
 */
package com.dratelin.parking.model

import com.google.gson.annotations.SerializedName

/**
 * Expiry, creation and use times are kept as raw strings and are not parsed here.
 */
data class Discounts(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("userId")
    val userId: Int,
    @field:SerializedName("couponId")
    val couponId: Int,
    @field:SerializedName("expiredTime")
    val expiredTime: String,
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("isUsed")
    val isUsed: Boolean,
    @field:SerializedName("orderId")
    val orderId: Int,
    @field:SerializedName("createTime")
    val createTime: String,
    @field:SerializedName("usedTime")
    val usedTime: String,
    @field:SerializedName("useScope")
    val useScope: String
)
{
}
