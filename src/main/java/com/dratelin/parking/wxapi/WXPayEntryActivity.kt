/*
 * Receives WeChat pay results. onCreate and onNewIntent hand the incoming intent to the IWXAPI,
 * which calls back onReq or onResp. onResp forwards a pay response's error code and message as a
 * local broadcast, then finishes whatever the response type.
 */
package com.dratelin.parking.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.dratelin.parking.config.Constant
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调页面; WeChat opens it by this exact class name.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var mWxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before handleIntent in onCreate; onNewIntent relies on it being set.
        mWxApi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
        mWxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest intent.
        setIntent(intent)
        mWxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    // The pay result goes to the recharge and deposit screens through the local broadcast they
    // listen for; errCode 0 means paid.
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val intent = Intent("com.dratelin.parking.wechat")
            intent.putExtra("errorCode", resp.errCode)
            intent.putExtra("errorMsg", resp.errStr)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        // The screen closes after each response, pay or not.
        finish()
    }
}
