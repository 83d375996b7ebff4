package com.dratelin.parking.model

/**
 * Times stay strings and may be missing (a closed day), and dayOfWeek gets no range check here.
 */
data class RentTime(
        val scheduleId:Int,
        val parkingId:Int,
        val openTime:String,
        val dayOfWeek:Int,
        val isOpen:Boolean,
        val startTime:String?,
        val endTime:String?,
        val createTime:String
)
