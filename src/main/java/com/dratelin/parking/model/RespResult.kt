/*
 * Carries a response status, a message and content of any type, which callers must cast.
 */
package com.dratelin.parking.model

data class RespResult  (
    val status: Int,
    val message: String,
    val content: Any
)
