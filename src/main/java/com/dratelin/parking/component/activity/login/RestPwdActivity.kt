/*
 * Resets a password using a phone number, a verification code and a new password. Tapping
 * tvFetchPwd asks User for a code and starts a 60-second countdown that keeps that button
 * disabled. Tapping btnConfirm copies the three inputs into the shared mUser and sends the reset,
 * closing the screen on success. mUser's service is opened in initData and closed in onDestroy,
 * along with the countdown and the analytics page pair.
 */
package com.dratelin.parking.component.activity.login

import android.os.Bundle
import android.os.CountDownTimer

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.model.User
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login_rest_pwd.*

//找回密码页面
class RestPwdActivity : AbstractMaterialActivity() {

    private var mUser = User("", "")

    //客户端倒计时(s)
    private val timeClock = 60L

    override fun getLayoutId(): Int {
        return R.layout.activity_login_rest_pwd
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.login_reset_pwd_title))

        btnConfirm.setOnClickListener {
            restPwd()
        }

        // Same countdown look as the register screen.
        tvFetchPwd.setOnClickListener {
            // The request goes out and the countdown starts at once, whatever the later answer;
            // the toasts in getValidateCode report the outcome.
            getValidateCode()
            tvFetchPwd.text = String.format(resources.getString(R.string.login_hint_have_been_fetch_validate_code), timeClock)
            // Disabled until onFinish, so a second tap cannot send another request or restart the
            // running timer.
            tvFetchPwd.isEnabled = false
            tvFetchPwd.setBackgroundColor(resources.getColor(R.color.colorGray79))
            // mCountDown is built when the activity object is created and reads timeClock, which
            // is declared above it. If timeClock were declared below, it would still be 0 there
            // and the timer would run for 0 ms.
            mCountDown.start()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onPageStart("找回密码")
        mUser.initService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running countdown would otherwise keep ticking on a closed screen.
        mCountDown.cancel()
        // Closes the service opened in initData.
        mUser.destroyService()

        MobclickAgent.onPageEnd("找回密码")
    }

    //倒计时控件
    private val mCountDown: CountDownTimer = object : CountDownTimer(timeClock * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left, rounded down: 42700 ms shows 42.
            val second = millisUntilFinished / 1000
            tvFetchPwd.text = String.format(resources.getString(R.string.login_hint_have_been_fetch_validate_code), second)
        }

        override fun onFinish() {
            tvFetchPwd.text = resources.getString(R.string.login_hint_fetch_dynamic_pwd)
            tvFetchPwd.isEnabled = true
            tvFetchPwd.setBackgroundResource(R.mipmap.bg_common_tool_bar)
        }
    }

    //重置密码
    private fun restPwd() {
        // Read from the inputs at each tap, so the reset uses what is typed now.
        mUser.userPhone = editPhone.getText()
        mUser.dynamicPwd = editDynamicPwd.getText()
        mUser.userPwd = editPwd.getText()

        showLoading()
        mUser.restPwd(this, object : IModelComplete<RespResult> {
            override fun onComplete(data: RespResult?) {
                hideLoading()
                ToastUtil.short(this@RestPwdActivity, "密码重置成功")
                closeActivity()
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ToastUtil.short(this@RestPwdActivity, "重置密码异常")
            }

            // Also ends the local checks of restPwd, which report through onMessage.
            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
                hideLoading()
            }
        })
    }

    //获取验证码
    private fun getValidateCode() {
        mUser.userPhone = editPhone.getText()
        mUser.getValidateCode(this, object : IModelComplete<RespResult> {
            override fun onComplete(data: RespResult?) {
                // A null answer counts as status -1 before isOk decides.
                if (isOk(data?.status ?: -1)) {
                    ToastUtil.short(this@RestPwdActivity, "验证码已发送")
                } else {
                    ToastUtil.short(this@RestPwdActivity, "验证码发送失败，请重试")
                }
            }

            override fun onError(e: Throwable) {
                Logger.e("getValidateCode onError: e: $e")
                ToastUtil.short(this@RestPwdActivity, "验证码发送失败，请重试")
            }
        })
    }
}
