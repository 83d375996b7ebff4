/*
 * Holds one user's account record: a balance, a deposit balance, and update and create times kept
 * as strings.
 */
package com.dratelin.parking.model

data class AccountDetail(val balanceId: Int,
                         val userId: Int,
                         val balance: Double,
                         val depositBalance: Double,
                         val updateTime: String,
                         val createTime: String)
