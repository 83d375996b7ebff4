/*
 * Checks account and payment requests locally and passes valid ones to AccountApiService, with
 * results delivered to an IModelComplete callback. The caller sets mChargeAmount before either
 * WeChat payment and mWithdrawalAmount before withdraw; a failed check reports a message and sends
 * no request. initService and destroyService call the service's initDispose and clearDispose. Most
 * calls wrap the callback in ObserResultComplete, but the deposit payment handles its result
 * inline.
 */
package com.dratelin.parking.model

import android.app.Activity
import com.orhanobut.logger.Logger
import com.dratelin.parking.network.service.AccountApiService
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.network.service.IObserResultComplete
import com.dratelin.parking.network.service.ObserResultComplete
import com.dratelin.parking.util.ActivityUtil
import retrofit2.HttpException

/**
 * Description: 账户验证和管理
 */
class Account : BaseServiceModel() {

    private val mAccountService = AccountApiService()

    override fun initService() {
        mAccountService.initDispose()
    }

    override fun destroyService() {
        mAccountService.clearDispose()
    }

    /**
     * 充值金额
     */
    var mChargeAmount: Double = 0.0

    /**
     * 可提现金额
     */
    var mWithdrawalAmount: Double = 0.0

    /**
     * 微信支付充值
     */
    fun payForChargeByWechat(context: Activity, callback: IModelComplete<PayForResult>?) {
        // Zero or negative amounts are rejected before any request: with mChargeAmount left at its
        // 0.0 default, the caller only gets the message.
        if (mChargeAmount <= 0) {
            callback?.onMessage("充值金额必须大于0")
            return
        }
        mAccountService.charge(
            mChargeAmount,
            callback = ObserResultComplete(context, callback)
        )
    }


    /**
     * 微信支付押金
     */
    fun payForDepositByWechat(context: Activity, callback: IModelComplete<PayForResult>?) {
        // The deposit amount is also read from mChargeAmount, so it must be set the same way as
        // for a top-up.
        if (mChargeAmount <= 0) {
            callback?.onMessage("押金金额必须大于0")
            return
        }
        mAccountService.chargeDeposit(
            mChargeAmount,
            callback = object : IObserResultComplete<PayForResult> {
                override fun onComplete(code: Int, message: String, data: PayForResult?) {
                    // An OK code passes data, which may be null, straight to the callback without
                    // showing a message.
                    if (isOk(code)) {
                        callback?.onComplete(data)
                    } else {
                        // A -2 code opens the login screen; for every non-OK code the server's
                        // message (such as a deposit already paid) is shown and the activity closed.
                        if (code == -2) {
                            ActivityUtil.launchLogin(context)
                        }
                        callback?.onMessage(message, code)
                        ActivityUtil.closeActivity(context)
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.e("onError()", e)
                    // For an HTTP failure, the status code and its message are reported first;
                    // every error then also reaches onError.
                    if (e is HttpException) {
                        callback?.onMessage(e.message(), e.code())
                    }
                    callback?.onError(e)
                }
            }
        )
    }

    /**
     * 获取账户金额明细情况
     */
    fun getAccountDetail(context: Activity, callback: IModelComplete<AccountDetail>?) {
        mAccountService.getAccountDetail(ObserResultComplete(context, callback))
    }

    /**
     * 获取账户提现金额明细
     */
    fun getAccountWithdrawalDetail(
        context: Activity,
        callback: IModelComplete<AccountWithdrawalDetail>?
    ) {
        mAccountService.getAccountWithdrawalDetail(ObserResultComplete(context, callback))
    }

    /**
     * 提现申请
     */
    fun withdraw(context: Activity, price: Double, aliAccount: String, callback: IModelComplete<MsgResult>?) {
        // The checks run in order and stop at the first failure: a blank account, then a
        // non-positive price, then a price above mWithdrawalAmount.
        if (aliAccount.isBlank()) {
            callback?.onMessage("请先绑定支付宝帐号")
            return
        }
        if (price <= 0) {
            callback?.onMessage("提现金额不能小于0")
            return
        }
        // Equal amounts pass. With mWithdrawalAmount at 50.0, a price of 50.0 is sent, while 50.01
        // is refused with a message quoting 50.0.
        if (mWithdrawalAmount < price) {
            callback?.onMessage("当前可提现金额不能超过${mWithdrawalAmount}元")
            return
        }
        mAccountService.withdraw(
            price,
            aliAccount,
            ObserResultComplete(context, callback))
    }

    /**
     * 获取账户的资金明细
     * @param page 页码，从1开始
     */
    fun getAccountBills(context: Activity, page: Int, callback: IModelComplete<List<AccountBill>>?) {
        // Pages start at 1; a value of 0 or less is reported and never requested.
        if (page <= 0) {
            callback?.onMessage("分页参数错误:$page")
            return
        }
        mAccountService.getAccountBills(
            page,
            ObserResultComplete(context, callback)
        )
    }
}
