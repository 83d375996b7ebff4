/*
 * Takes a deposit payment. The user picks an amount and a pay method; for WeChat, the Account
 * model asks the server for an order, and its fields are put into a PayReq that goes to the WeChat
 * SDK. The payment result does not come back through that callback. It arrives later as a local
 * broadcast with the action com.dratelin.parking.wechat, which the receiver registered in initData
 * turns into a toast, and on code 0 the activity closes. onDestroy unregisters that receiver and
 * stops the Account service, both of which initData sets up. Tapping the protocol text opens the
 * charge protocol screen.
 */
package com.dratelin.parking.component.activity.person

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View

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
import kotlinx.android.synthetic.main.activity_person_deposit.*

class DepositActivity : AbstractMaterialActivity() {


    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.common_charge_deposit))

        btnRecharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The amount comes from the recharge selector and the method from the pay-method
                // view's checked type.
                val price = selectRecharge.getSelectPrice()
                val payMethod = payForMethod.getCheckedType()

                // Only the WeChat and Alipay types are handled; any other checked type makes the
                // click do nothing.
                if(payMethod == PayForMethodView.TYPE_WECHAT) {
                    payForByWechat(price)
                } else if(payMethod == PayForMethodView.TYPE_ALIPAY) {
                    payForByAlipay(price)
                }
            }
        })

        // highlight the protocol part of the text, starting at index 16
        val protocol = getString(R.string.person_agree_to_recharge_protocol)
        val spannableString = SpannableString(protocol)
        // Colour and underline share one range, from index 16 to the end, so the protocol string
        // must be at least 16 characters long. SPAN_INCLUSIVE_INCLUSIVE extends the style to text
        // inserted at either edge.
        spannableString.setSpan(ForegroundColorSpan(getResources().getColor(R.color.colorRed59)), 16, protocol.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 16, protocol.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tvProtocol.setText(spannableString)

        tvProtocol.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                ActivityUtil.launchChargeProtocol(this@DepositActivity)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_deposit
    }

    // Shared by payForByWechat and the lifecycle methods, which start and stop its service.
    private val mAccount = Account()

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("押金")

        mAccount.initService()

        // receives the WeChat pay result
        mWechatReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // getIntExtra gives -1 when the extra is missing; the whole expression is null
                // when the intent is null.
                val errCode = intent?.getIntExtra("errorCode", -1)
                val errMsg = intent?.getStringExtra("errorMsg")

                // Only an exact 0 counts as success. A missing code (-1) or a null intent goes to
                // the failure branch, which shows the code and message.
                if(errCode != null && errCode == 0) {
                    ToastUtil.short(this@DepositActivity, "支付押金成功")
                    closeActivity()

                } else {
                    Logger.e("onReceive(): wechat payfor failed," + errCode + ", " + errMsg)
                    ToastUtil.short(this@DepositActivity, "支付失败:" + errCode + ", " + errMsg)
                }
            }
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app with this
        // exact action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWechatReceiver!!, IntentFilter("com.dratelin.parking.wechat"))
    }

    override fun onDestroy() {
        super.onDestroy()
        MobclickAgent.onPageEnd("押金")

        mAccount.destroyService()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWechatReceiver!!)
    }

    // Set in initData and read with !! in onDestroy.
    private var mWechatReceiver: BroadcastReceiver? = null

    private fun payForByAlipay(price: Double) {

    }

    private fun payForByWechat(price: Double) {

        showLoading()

        // The amount is stored on the model because payForDepositByWechat takes only a context and
        // a callback.
        mAccount.mChargeAmount = price
        mAccount.payForDepositByWechat(this@DepositActivity, object : IModelComplete<PayForResult?> {
            override fun onComplete(data: PayForResult?) {

                // The identity check against true passes only for a non-null result whose flag is
                // true; anything else gives a toast instead of starting WeChat.
                if (data != null && data.result === true) {
                    invokeWechatClient(data)
                } else {
                    ToastUtil.short(this@DepositActivity, "请求服务器支付失败")
                }

                // Called after either branch, so loading ends whether or not WeChat is started.
                hideLoading()
            }

            override fun onMessage(message: String, code: Int) {
                // Keeps the default onMessage handling and then ends the loading state.
                super.onMessage(message, code)
                hideLoading()
            }

            override fun onError(e: Throwable) {
                ToastUtil.short(this@DepositActivity, "微信支付失败")
                hideLoading()
            }
        })
    }

    private fun invokeWechatClient(data: PayForResult?) {

        // The SDK setup and the request run on a new thread started below. If data is null, every
        // PayReq field is set to null.
        val payThread = Thread(object : Runnable {
            override fun run() {
                try {

                    // The API is created without an app id, and the id from the server is then
                    // registered.
                    val msgApi = WXAPIFactory.createWXAPI(this@DepositActivity, null)
                    msgApi.registerApp(data?.appId)
                    val request = PayReq()

                    request.appId = data?.appId
                    request.partnerId = data?.partnerId
                    request.prepayId = data?.prePayId
                    request.packageValue = data?.packageContent
                    request.nonceStr = data?.nonceStr
                    request.timeStamp = data?.timeStamp
                    request.sign = data?.sign

                    // This only hands the request to the WeChat client; the payment outcome
                    // arrives through the broadcast receiver set up in initData.
                    msgApi.sendReq(request)

                } catch (e: Exception) {
                    ToastUtil.short(this@DepositActivity, "发送微信支付请求失败")
                }
            }
        })

        payThread.start()
    }

}
