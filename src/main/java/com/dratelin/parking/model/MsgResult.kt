/*
 * Immutable pair of a numeric status and message text.
 */
package com.dratelin.parking.model

data class MsgResult(val status: Int, val message: String)
