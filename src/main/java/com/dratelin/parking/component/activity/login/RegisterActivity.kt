/*
 * Runs the sign-up screen. A tap on register sends phone, password, confirmation and verification
 * code through the shared User model, which on success stores the user as JSON and its token, sets
 * RESULT_OK and closes. A separate button requests the code, then disables itself for a 60-second
 * CountDownTimer that rewrites its label each tick and restores it when finished. The model's
 * service and the analytics page span start in initData and end in onDestroy, where the timer is
 * also cancelled.
 */
package com.dratelin.parking.component.activity.login

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.config.Constant
import com.dratelin.parking.model.DtUser
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.model.User
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.JsonUtil
import com.dratelin.parking.util.ShareprefUtils
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login_register.*

class RegisterActivity : AbstractMaterialActivity() {

    // Shared by the code request and the registration; each overwrites the fields it needs before
    // calling.
    private var mUser = User("", "")

    //客户端倒计时(s)
    private val timeClock = 60L

    override fun getLayoutId(): Int {
        return R.layout.activity_login_register
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        val toolbarTitle = getString(R.string.login_btn_register)
        setToolbarTitle(toolbarTitle)
        val registerProtocol = getString(R.string.login_hint_confirm_register_protocol)
        val spannableString = SpannableString(registerProtocol)
        // Color covers index 17 to the end, underline 18 to one before the end; for a 30-character
        // string that is 17–29 colored and 18–28 underlined.
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorRed59)), 17, registerProtocol.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 18, registerProtocol.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvRegisterProtocol.text = spannableString

        btnRegister.setOnClickListener {
            register()
        }

        tvFetchPwd.setOnClickListener {
            // The button is disabled and the countdown started right after the request is issued,
            // not from its callback, so a failed send still locks the button for the full
            // countdown.
            getValidateCode()
            // Shows timeClock at once, before the timer's ticks start rewriting the label.
            tvFetchPwd.text = String.format(resources.getString(R.string.login_hint_have_been_fetch_validate_code), timeClock)
            tvFetchPwd.isEnabled = false
            tvFetchPwd.setBackgroundColor(resources.getColor(R.color.colorGray79))
            mCountDown.start()
        }

        //用户协议
        tvRegisterProtocol.setOnClickListener {
            ActivityUtil.launchUserProtocol(this@RegisterActivity)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("注册")
        mUser.initService()
    }

    override fun onDestroy() {
        super.onDestroy()
        mUser.destroyService()
        // Stops further ticks, which would otherwise keep writing to tvFetchPwd after the screen
        // is destroyed.
        mCountDown.cancel()

        MobclickAgent.onPageEnd("注册")
    }

    //注册
    private fun register() {
        // TagEditTextView.getText() trims each field.
        mUser.userPhone = editPhone.getText()
        mUser.userPwd = editPwd.getText()
        mUser.confirmPwd = editConfirmPwd.getText()
        mUser.dynamicPwd = editDynamicPwd.getText()

        showLoading()
        mUser.register(object : IModelComplete<DtUser> {
            override fun onComplete(data: DtUser?) {
                // On success the loading indicator is not hidden, because the screen closes. A
                // null user hides it and leaves the screen open.
                data?.apply {
                    ShareprefUtils.saveString(this@RegisterActivity, "user", JsonUtil.toJson(this))
                    ShareprefUtils.saveString(this@RegisterActivity, Constant.SP_KEY_TOKEN, this.token)
                    ToastUtil.short(this@RegisterActivity, "注册成功")
                    setResult(Activity.RESULT_OK)
                    closeActivity()
                } ?: {
                    hideLoading()
                    Logger.w("user login return data is null")
                }()
            }
            override fun onError(e: Throwable) {
                ToastUtil.short(this@RegisterActivity, "注册异常")
                hideLoading()
            }
            // Runs the interface's own onMessage, then hides loading so the form can be submitted
            // again.
            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
                hideLoading()
            }
        })
    }


    //倒计时控件
    private var mCountDown: CountDownTimer
    // timeClock is declared above, and property initializers and init blocks run in textual order,
    // so it is already set here. The callbacks only reach views when the timer ticks, which starts
    // from the click handler after the layout is in place.
    init {
        // 60 × 1000 = 60000 ms in total, with a tick every 1000 ms.
        mCountDown = object : CountDownTimer(timeClock * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                //millisUntilFinished为剩余的时间，毫秒
                val second = millisUntilFinished / 1000
                tvFetchPwd.text = String.format(resources.getString(R.string.login_hint_have_been_fetch_validate_code), second)
            }
            override fun onFinish() {
                // Undoes the click handler's changes to the label, enabled state and background.
                tvFetchPwd.text = resources.getString(R.string.login_hint_fetch_dynamic_pwd)
                tvFetchPwd.isEnabled = true
                tvFetchPwd.setBackgroundResource(R.mipmap.bg_common_tool_bar)
            }
        }
    }


    //获取验证码
    private fun getValidateCode() {
        // Only the phone is needed for a code request.
        mUser.userPhone = editPhone.getText().trim()
        mUser.getValidateCode(this, object : IModelComplete<RespResult> {
            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
            }

            override fun onComplete(data: RespResult?) {
                Logger.e("getValidateCode onComplete: data: " + data)
                // A missing body or status becomes -1 before being passed to isOk.
                if (isOk(data?.status ?: -1)) {
                    ToastUtil.short(this@RegisterActivity, "验证码已发送")
                } else {
                    ToastUtil.short(this@RegisterActivity, "验证码发送失败，请重试")
                }
            }

            override fun onError(e: Throwable) {
                Logger.e("getValidateCode onError: e: $e")
                ToastUtil.short(this@RegisterActivity, "验证码发送失败，请重试")
            }
        })
    }
}
