/*
 * The User model holds the phone number, password, confirmation password and dynamic code entered
 * by the user, checks them locally, and forwards requests to a UserApiService it owns. A request
 * either stops at a local check, which reports a message to the IModelComplete callback without a
 * network call, or goes to the service with a result handler. Login, register, updateUserInfo,
 * uploadAdvice and pushDeviceToken pass the result code through isOk and call onComplete or
 * onMessage. getUserInfo, getDiscounts, getValidateCode and restPwd hand that work to an
 * ObserResultComplete built from the calling Activity. initService and destroyService only forward
 * to the service's initDispose and clearDispose.
 */
package com.dratelin.parking.model

import android.app.Activity
import com.orhanobut.logger.Logger
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.network.service.IObserResultComplete
import com.dratelin.parking.network.service.ObserResultComplete
import com.dratelin.parking.network.service.UserApiService
import com.dratelin.parking.util.UserUtil

//用户模型层
class User(var userPhone: String = "", var userPwd: String = "") : BaseServiceModel() {

    /**
     * confirmPwd is only compared with userPwd in register, while dynamicPwd is the code sent with
     * register and restPwd.
     */
    var confirmPwd = ""
    var dynamicPwd = ""

    /**
     * Each User has its own service instance, and initService and destroyService act on that
     * instance.
     */
    private val mUserService = UserApiService()

    override fun initService() {
        mUserService.initDispose()
    }

    override fun destroyService() {
        mUserService.clearDispose()
    }

    /**
     * 用户登录
     */
    fun login(callback: IModelComplete<DtUser>?) {
        // Login tests only for empty strings, so whitespace-only values are sent, unlike register,
        // which uses isBlank.
        if (!(userPhone == "" || userPwd == "")) {
            mUserService.login(userPhone, userPwd, object : IObserResultComplete<DtUser> {
                override fun onComplete(code: Int, message: String, data: DtUser?) {
                    if (!isOk(code)) {
                        Logger.w("login failed, code is " + code + ", message:" + message)
                        // On a non-OK code the server message and code go to onMessage; on success
                        // the data goes to onComplete and may be null.
                        if (callback != null) callback.onMessage(message, code)
                    } else {
                        if (callback != null) callback.onComplete(data)
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.e(e, "login() throw error")
                    if (callback != null) callback.onError(e)
                }
            })
        } else {
            // The empty-field case reports through onMessage without a code and makes no request.
            if (callback != null) callback.onMessage("用户名或密码不能为空")
        }
    }

    /**
     * 用户注册
     */
    fun register(callback: IModelComplete<DtUser>?) {
        // Checks run in a fixed order: phone, passwords, match, dynamic code. The first failure
        // returns, so only one message is reported. For example, phone "1380000" has 7 characters,
        // fails length < 11, and the password is never examined.
        if (userPhone.isBlank()) {
            if (callback != null) callback.onMessage("手机号码不能为空")
            return
        } else if (userPhone.length < 11) {
            if (callback != null) callback.onMessage("手机号码错误")
            return
        }

        if (userPwd.isBlank() || confirmPwd.isBlank()) {
            if (callback != null) callback.onMessage("密码不能为空")
            return
        } else if (userPwd.length < 6 || confirmPwd.length < 6) {
            if (callback != null) callback.onMessage("密码长度不能小于6位")
            return
        }

        if (userPwd != confirmPwd) {
            if (callback != null) callback.onMessage("两次输入密码不一致")
            return
        }

        if (dynamicPwd.isBlank()) {
            if (callback != null) callback.onMessage("动态密码不能为空")
            return
        }

        mUserService.register(userPhone, userPwd, dynamicPwd, object : IObserResultComplete<DtUser> {
            override fun onComplete(code: Int, message: String, data: DtUser?) {
                if (!isOk(code)) {
                    Logger.w("register failed, code is " + code + ", message:" + message)
                    if (callback != null) callback.onMessage(message, code)
                } else {
                    if (callback != null) callback.onComplete(data)
                }
            }

            override fun onError(e: Throwable) {
                Logger.e(e, "register() throw error")
                if (callback != null) callback.onError(e)
            }
        })
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(context: Activity, callback: IModelComplete<DtUser>?) {

        // ObserResultComplete receives the Activity and the callback and handles the result
        // itself; nothing is checked locally first.
        mUserService.getUserInfo(ObserResultComplete(context, callback))
    }

    /**
     * 获取用户优惠券列表
     */
    fun getDiscounts(context: Activity, callback: IModelComplete<List<Discounts>>?) {
        mUserService.getDiscounts(ObserResultComplete(context, callback))
    }


    /**
     * 重置获取验证码
     */
    fun getValidateCode(context: Activity, callback: IModelComplete<RespResult>?) {
        // Only whether the phone is present is checked here, not its length as in register.
        if (userPhone == "") {
            callback?.onMessage("请输入手机号码")
            return
        }
        mUserService.getValidateCode(userPhone, ObserResultComplete(context, callback))
    }

    /**
     * 重置密码
     */
    fun restPwd(context: Activity, callback: IModelComplete<RespResult>?) {
        // The code is checked before the password, and the phone is sent without a check in this
        // method.
        if (dynamicPwd == "") {
            callback?.onMessage("请输入验证码")
            return
        }

        if (userPwd == "") {
            callback?.onMessage("请输入重置密码")
            return
        } else if (userPwd.length < 6) {
            callback?.onMessage("密码长度不能小于6位")
            return
        }
        mUserService.restPwd(userPhone, userPwd, dynamicPwd, ObserResultComplete(context, callback))
    }



    /**
     * 更新用户信息
     */
    fun updateUserInfo(params: MutableMap<String, String>, callback: IModelComplete<RespResult>?) {
        mUserService.updateUserInfo(params, object : IObserResultComplete<RespResult> {
            override fun onError(e: Throwable) {
                if (callback != null) callback.onError(e)
            }

            override fun onComplete(code: Int, message: String, data: RespResult?) {
                if (isOk(code)) {
                    if (callback != null) callback.onComplete(data)
                } else {
                    // Unlike login and register, this failure path passes only the message,
                    // without the code, and logs nothing.
                    if (callback != null) callback.onMessage(message)
                }
            }
        })
    }


    /**
     * 用户建议
     */
    fun uploadAdvice(content: String, callback: IModelComplete<RespResult>?) {
        mUserService.uploadAdvice(content, object : IObserResultComplete<RespResult> {
            override fun onError(e: Throwable) {
                if (callback != null) callback.onError(e)
            }

            override fun onComplete(code: Int, message: String, data: RespResult?) {
                if (isOk(code)) {
                    if (callback != null) callback.onComplete(data)
                } else {
                    if (callback != null) callback.onMessage(message)
                }
            }
        })
    }

    /**
     * 同步用户设备token
     */
    fun pushDeviceToken(callback: IModelComplete<RespResult>?) {
        // The platform value is fixed as "android", and UserUtil reads the token when the call is
        // made.
        mUserService.pushDeviceToken("android", UserUtil.getDeviceToken(), object : IObserResultComplete<RespResult> {
            override fun onError(e: Throwable) {
                if (callback != null) callback.onError(e)
            }

            override fun onComplete(code: Int, message: String, data: RespResult?) {
                if (isOk(code)) {
                    if (callback != null) callback.onComplete(data)
                } else {
                    if (callback != null) callback.onMessage(message)
                }
            }
        })
    }
}
