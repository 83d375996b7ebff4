/*
 * Lets the user choose an amount and a payment method and top up their account, using the WeChat
 * app to make the payment. A tap on the recharge button reads the selected price and method and
 * passes control to the matching pay method. On the WeChat path, the Account model first asks the
 * server for a payment order. Its answer is copied into a PayReq, which is sent to the WeChat
 * client on a background thread. The payment result does not come back through that call: it comes
 * in as a local broadcast on the "com.dratelin.parking.wechat" action. The receiver registered in
 * initData handles it, and it must be unregistered in onDestroy.
 */
package com.dratelin.parking.component.activity.person

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan

import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.component.view.person.PayForMethodView
import com.dratelin.parking.model.Account
import com.dratelin.parking.model.PayForResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_person_recharge.*

class RechargeActivity : AbstractMaterialActivity() {

    // Model shared by initData (initService), payForByWechat and onDestroy (destroyService); its
    // mChargeAmount is set before each payment request.
    private val mAccount: Account = Account()
    // Null until initData creates it; it is kept so that onDestroy unregisters the same instance,
    // and the cast there fails if initData never ran.
    private var mWechatReceiver: BroadcastReceiver? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_person_recharge
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.common_recharge))

        btnRecharge.setOnClickListener {
            val price: Double = selectRecharge.getSelectPrice()
            val payType: Int = payForMethod.getCheckedType()
            // Only the WeChat and Alipay constants are handled; any other checked type makes the
            // tap do nothing.
            when (payType) {
                PayForMethodView.TYPE_WECHAT -> payForByWechat(price)
                PayForMethodView.TYPE_ALIPAY -> payForByAlipay(price)
            }
        }

        // 设置协议跳转
        val protocolText: String = getString(R.string.person_agree_to_recharge_protocol)
        val protocolSpannable = SpannableString(protocolText)
        // Both spans run from index 16 to the end of the text, so the string resource must be at
        // least 16 characters long or setSpan throws IndexOutOfBoundsException.
        protocolSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorRed59)), 16, protocolText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        protocolSpannable.setSpan(UnderlineSpan(), 16, protocolText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvProtocol.text = protocolSpannable
        tvProtocol.setOnClickListener {
            ActivityUtil.launchChargeProtocol(this)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("充值")
        mAccount.initService()

        mWechatReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing extra reads as -1 and a missing intent gives null; both count as a
                // failure, as does any code other than 0. For example, errorCode 0 shows the
                // success toast and closes the screen, while errorCode -2 is logged and shows the
                // failure toast.
                val errorCode: Int? = intent?.getIntExtra("errorCode", -1)
                val errorMsg: String? = intent?.getStringExtra("errorMsg")
                if (errorCode == null || errorCode != 0) {
                    Logger.e("onReceive(): wechat payfor failed,$errorCode, $errorMsg")
                    ToastUtil.short(this@RechargeActivity, "支付失败")
                } else {
                    ToastUtil.short(this@RechargeActivity, "支付成功")
                    closeActivity()
                }
            }
        }
        // Registering with LocalBroadcastManager means only broadcasts sent inside this app
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mWechatReceiver as BroadcastReceiver,
                IntentFilter("com.dratelin.parking.wechat"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the model's service before unregistering the receiver, so no payment result is
        // handled after the screen is destroyed.
        mAccount.destroyService()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mWechatReceiver as BroadcastReceiver)
        MobclickAgent.onPageEnd("充值")
    }

    private fun payForByWechat(price: Double) {
        showLoading()
        // The amount travels on the model, not as an argument, so it must be set before
        // payForChargeByWechat is called.
        mAccount.mChargeAmount = price
        mAccount.payForChargeByWechat(this, object : IModelComplete<PayForResult?> {
            override fun onComplete(data: PayForResult?) {
                // There are three outcomes: a null answer and result == false both show the
                // server-failure toast, and only result == true goes on to the WeChat client.
                data?.let {
                    if (it.result) {
                        invokeWechatClient(it)
                    } else {
                        ToastUtil.short(this@RechargeActivity, "请求服务器支付失败")
                    }
                } ?: let {
                    ToastUtil.short(this@RechargeActivity, "请求服务器支付失败")
                }

                // Runs after every branch; because invokeWechatClient returns at once, the loading
                // indicator is hidden before WeChat reports anything.
                hideLoading()
            }

            override fun onError(e: Throwable) {
                ToastUtil.short(this@RechargeActivity, "微信支付失败")
                hideLoading()
            }

            // Defers to the interface's default message handling, then clears the loading
            // indicator as the other callbacks do.
            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
                hideLoading()
            }

        })
    }

    private fun payForByAlipay(price: Double) {
    }

    private fun invokeWechatClient(data: PayForResult?) {
        // The request is built and sent on a new thread; any exception raised there is caught
        // inside it and shown as a toast.
        val payThread = Thread {
            try {
                val api = WXAPIFactory.createWXAPI(this@RechargeActivity, null)
                // The app id from the server answer is registered first, and then every order
                // field is copied one to one into the PayReq.
                api.registerApp(data?.appId)
                val request = PayReq()
                request.appId = data?.appId
                request.partnerId = data?.partnerId
                request.prepayId = data?.prePayId
                request.packageValue = data?.packageContent
                request.nonceStr = data?.nonceStr
                request.timeStamp = data?.timeStamp
                request.sign = data?.sign
                // The return value is ignored; whether the payment succeeded is known only when
                // the broadcast handled in initData arrives.
                api.sendReq(request)
            } catch (e: Exception) {
                ToastUtil.short(this, "发送微信支付请求失败")
            }
        }
        payThread.start()
    }
}
