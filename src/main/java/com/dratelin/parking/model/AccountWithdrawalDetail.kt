/*
 * Holds a balance, the part of it that can be withdrawn, and an Alipay account number.
 */
package com.dratelin.parking.model

data class AccountWithdrawalDetail(val balance: Double,
                                   val canWithdrawalBalance: Double,
                                   val alipayNo: String)
