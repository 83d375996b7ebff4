/*
 * Holds a boolean result plus seven string fields returned for a payment, all kept as text.
 */
package com.dratelin.parking.model

data class PayForResult (
        val result: Boolean,
        val appId: String,
        val partnerId: String,
        val packageContent: String,
        val prePayId: String,
        val nonceStr: String,
        val timeStamp: String,
        val sign: String
)
