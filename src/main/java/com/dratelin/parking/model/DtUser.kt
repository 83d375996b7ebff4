/*
 * Holds one user's account, contact, role, points, plate and token data as a Gson-mapped record,
 * with each property bound to the JSON key of the same name.
 */
package com.dratelin.parking.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode, copy and toString cover all fifteen properties. Only
 * userRole, source and point are Int; createTime stays an unparsed String.
 */
data class DtUser(
    @SerializedName("userId")
    val userId: String,
    @SerializedName("userName")
    val userName: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("nickName")
    val nickName: String,
    @SerializedName("realName")
    val realName: String,
    @SerializedName("userPhone")
    val userPhone: String,
    @SerializedName("userFace")
    val userFace: String,
    @SerializedName("userRole")
    val userRole: Int,
    @SerializedName("wechat")
    val wechat: String,
    @SerializedName("qq")
    val qq: String,
    @SerializedName("source")
    val source: Int,
    @SerializedName("point")
    val point: Int,
    @SerializedName("token")
    val token: String,
    @SerializedName("licensePlateNo")
    val licensePlateNo:String,
    @SerializedName("createTime")
    val createTime: String
)
