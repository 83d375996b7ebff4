/*
 * Immutable holder for six reservation and fee values, with no JSON key annotations.
 */
package com.dratelin.parking.model

data class ParkingOrderInit(
        val parkingId:Int,
        val reservationBeginHour:Int,
        val reservationEndHour:Int,
        val reservationHours:Int,
        val fee:Int,
        val accountAmount:Float
)
