/*
 * Runs the phone-and-password sign-in screen. A button tap shows loading and hands the trimmed
 * fields to the shared User model; its callback stores the returned user as JSON and its token,
 * sets RESULT_OK, then uploads the device token. The screen closes from the device-token
 * callbacks, or when registration reports success through onActivityResult, so callers learn of a
 * sign-in from the RESULT_OK result. The model's service starts in initData and is torn down in
 * onDestroy, paired with the analytics page start and end.
 */
package com.dratelin.parking.component.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan

import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.base.AbstractMaterialActivity
import com.dratelin.parking.model.DtUser
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.model.User
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.JsonUtil
import com.dratelin.parking.util.ShareprefUtils
import com.dratelin.parking.util.ToastUtil
import com.dratelin.parking.util.UserUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login_main.*

class LoginActivity : AbstractMaterialActivity() {

    // Holds the phone and password of the latest attempt; each tap overwrites them, so one
    // instance serves every retry.
    private var mUser = User("", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_login_main
    }

    override fun initComponent(savedInstanceState: Bundle?) {
        setToolBarVisible()
        val toolbarTitle = getString(R.string.login_btn_login)
        setToolbarTitle(toolbarTitle)
        setToolbarTitleSize(resources.getDimension(R.dimen.font_title))

        val strRegister = getString(R.string.common_register_account_immediately)
        val spannableString = SpannableString(strRegister)
        // Colors and underlines from index 8 to the end of the string, so the string must have at
        // least 8 characters or setSpan throws.
        spannableString
            .setSpan(ForegroundColorSpan(resources.getColor(R.color.colorBlue7BDC)), 8, strRegister.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString
            .setSpan(UnderlineSpan(), 8, strRegister.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvRegister.text = spannableString

        btnLogin.setOnClickListener {
            // Loading is shown before the call, and every branch of the login callback hides it
            // again.
            showLoading()
            login(editUser.text.toString().trim(), editPwd.text.toString().trim())
        }

        //忘记密码
        tvForget.setOnClickListener {
            ActivityUtil.launchForget(this@LoginActivity)
        }

        //注册账号
        tvRegister.setOnClickListener {
            ActivityUtil.launchRegister(this@LoginActivity)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        mUser.initService()
        MobclickAgent.onPageStart("登录")  //统计页面
    }

    override fun onDestroy() {
        super.onDestroy()
        mUser.destroyService()
        MobclickAgent.onPageEnd("登录")
    }

    //登录
    private fun login(phone: String, pwd: String) {
        mUser.userPhone = phone
        mUser.userPwd = pwd
        mUser.login(object : IModelComplete<DtUser> {
            override fun onComplete(data: DtUser?) {
                // apply returns the non-null user, so the elvis block, a lambda invoked at once,
                // runs only when data is null.
                data?.apply {
                    ShareprefUtils.saveString(this@LoginActivity, "user", JsonUtil.toJson(this))
                    UserUtil.saveToken(this.token)
                    // The result and token are set before the device-token upload, so its complete
                    // and error outcomes both show a success toast and close the screen.
                    setResult(Activity.RESULT_OK)
                    pushDeviceToken()
                } ?: {
                    Logger.w("user login return data is null")
                }()
                hideLoading()
            }
            override fun onError(e: Throwable) {
                ToastUtil.short(this@LoginActivity, "登录出错异常")
                hideLoading()
            }
            override fun onMessage(message: String, code: Int) {
                ToastUtil.short(this@LoginActivity, message)
                hideLoading()
            }
        })
    }

    //上传设备的device token
    private fun pushDeviceToken() {
        mUser.pushDeviceToken(object : IModelComplete<RespResult> {
            override fun onComplete(data: RespResult?) {
                Logger.e("上传device token 成功")
                ToastUtil.short(this@LoginActivity, "登录成功")
                closeActivity()
            }
            override fun onError(e: Throwable) {
                Logger.e("push device token 失败 : $e")
                ToastUtil.short(this@LoginActivity, "登录成功")
                closeActivity()
            }
            override fun onMessage(message: String, code: Int) {
                super.onMessage(message, code)
            }
        })
    }

    //子页面Activity，需要用这个方法返回data
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Registration stores its own user and token, so a successful return is passed on as this
        // screen's RESULT_OK and this screen closes too.
        if (requestCode == ActivityUtil.REQUEST_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            closeActivity()
        }
    }
}
