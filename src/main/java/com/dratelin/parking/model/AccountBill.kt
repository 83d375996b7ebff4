package com.dratelin.parking.model

/**
 * Description: 资金明细数据
 */
data class AccountBill(
    val tradeId: Int,
    val userId: Int,
    /**
     * 账单类型
     */
    val tradeType: Int,
    val tradeTypeDescription: String,
    val tradeAmount: Double,
    val dateValue: String,
    val remark: String,
    val alipayNo: String,
    val createTime: String
)
