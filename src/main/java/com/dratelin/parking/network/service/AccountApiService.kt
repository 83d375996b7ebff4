/*
 * Wraps the account endpoints. Each public method gets an Observable from the AccountInterface
 * created in init and hands it to execute, together with a handler that unpacks the response into
 * the requested model. Recharge and deposit use the same endpoint and differ only in the
 * chargeType query value. Bill pages are read as a list from the "list" field of the response
 * content.
 */
package com.dratelin.parking.network.service

import com.dratelin.parking.model.AccountBill
import com.dratelin.parking.model.AccountDetail
import com.dratelin.parking.model.AccountWithdrawalDetail
import com.dratelin.parking.model.MsgResult
import com.dratelin.parking.model.PayForResult
import com.dratelin.parking.model.RespResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 账户模块
 *
 */
class AccountApiService : BaseApiService<AccountApiService.AccountInterface>() {

    init {
        // Must run before any method below, because getApiManager fails when the interface
        // instance has not been created.
        initApiManager(AccountInterface::class.java)
    }

    /**
     * 账户充值
     */
    fun charge(chargeFee: Double, chargeType: Int = 0, callback: IObserResultComplete<PayForResult>?) {
        val ob = getApiManager().charge(chargeFee, chargeType)
        execute(ob, ObservableComplete(callback, PayForResult::class.java))
    }

    /**
     * 充值押金
     *
     * @param chargeType 押金充值为2
     */
    fun chargeDeposit(chargeFee: Double, chargeType: Int = 2, callback: IObserResultComplete<PayForResult>?) {
        // Same request as charge; only the default chargeType of 2 marks it as a deposit.
        val ob = getApiManager().charge(chargeFee, chargeType)
        execute(ob, ObservableComplete(callback, PayForResult::class.java))
    }

    /**
     * 获取账户余额相关信息
     */
    fun getAccountDetail(callback: IObserResultComplete<AccountDetail>?) {
        val ob = getApiManager().accountDetail
        // The model is read from the "balance" entry of the response content, not from the whole
        // content map.
        execute(ob, ObservableComplete(callback, AccountDetail::class.java, "balance"))
    }

    /**
     * 获取提现信息
     */
    fun getAccountWithdrawalDetail(callback: IObserResultComplete<AccountWithdrawalDetail>?) {
        val ob = getApiManager().accountWithdrawalDetail
        execute(ob, ObservableComplete(callback, AccountWithdrawalDetail::class.java))
    }

    /**
     * 提现申请
     */
    fun withdraw(price: Double, aliAccount: String, callback: IObserResultComplete<MsgResult>) {
        val ob = getApiManager().withdraw(price, aliAccount)
        // The withdraw endpoint's Observable carries MsgResult rather than RespResult, so it is
        // paired with ObservableMsgResultComplete instead of ObservableComplete.
        execute(ob, ObservableMsgResultComplete(callback))
    }

    /**
     * 账单记录
     */
    fun getAccountBills(page: Int, callback: IObserResultComplete<List<AccountBill>>?) {
        val ob = getApiManager().getAccountBills(page)
        // The "list" entry is parsed as an AccountBill array, and page is passed through unchanged
        // as the page query parameter.
        execute(ob, ObservableListComplete(callback, Array<AccountBill>::class.java, "list"))
    }

    interface AccountInterface {

        /**
         * 账户充值
         *
         * @param chargeFee 充值金额
         * @param chargeType 充值类型（0 余额充值 2押金充值）
         */
        @GET("pay/prepay")
        fun charge(@Query("chargeFee") chargeFee: Double, @Query("chargeType") chargeType: Int): Observable<RespResult>

        /**
         * 账户详情（余额）
         */
        @get:GET("fund/balance")
        val accountDetail: Observable<RespResult>

        /**
         * 提现参数
         */
        @get:GET("fund/withdrawalInit")
        val accountWithdrawalDetail: Observable<RespResult>

        /**
         * 提现申请
         */
        @GET("fund/withdrawal")
        fun withdraw(@Query("amount") amount: Double, @Query("AlipayNo") aliAccount: String): Observable<MsgResult>

        /**
         * 分页获取账单记录
         */
        @GET("fund/bill")
        fun getAccountBills(@Query("page") page: Int): Observable<RespResult>

    }
}
