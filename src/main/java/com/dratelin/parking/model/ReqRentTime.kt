package com.dratelin.parking.model

//修改一周时间段
data class ReqRentTime(
    val DayOfWeek: Int,
    val IsOpen: Boolean,
    val StartTime: String,
    val EndTime: String
)
