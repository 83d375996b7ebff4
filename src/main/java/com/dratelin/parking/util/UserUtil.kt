/*
 * Reads and writes the user's saved state through ShareprefUtils under keys from Constant, mostly
 * using the application context. Booleans and strings are stored directly, while the selected city
 * is stored as JSON via JsonUtil and parsed back on read. Login state depends only on whether a
 * non-blank token is stored.
 */
package com.dratelin.parking.util

import android.app.Activity

import com.dratelin.parking.ParkingApp
import com.dratelin.parking.config.Constant
import com.dratelin.parking.model.CityObj

class UserUtil {

    companion object {
        fun isFirstTimeOpen(): Boolean {
            // A missing key counts as a first open, because the default passed here is true.
            return ShareprefUtils.getBoolean(ParkingApp.context(), Constant.SP_KEY_IS_FIRST_TIME_OPEN, true)
        }

        fun saveIsFirstTimeOpen(isFirstTimeOpen:Boolean){
            ShareprefUtils.saveBoolean(ParkingApp.context(), Constant.SP_KEY_IS_FIRST_TIME_OPEN, isFirstTimeOpen)
        }

        fun saveUserSelectedCity(userSelectedCity:CityObj?){
            // A null city is saved as the Gson text null rather than an empty string.
            val city = JsonUtil.toJson(userSelectedCity)
            ShareprefUtils.saveString(ParkingApp.context(), Constant.SP_KEY_USER_SELECTED_CITY, city)
        }

        fun getUserSelectedCity():CityObj?{
            val selectedCity =  ShareprefUtils.getString(ParkingApp.context(), Constant.SP_KEY_USER_SELECTED_CITY, null)
            return JsonUtil.fromJson(selectedCity, CityObj::class.java)
        }

        fun isLogin():Boolean{
            val token = ShareprefUtils.getString(ParkingApp.context(), Constant.SP_KEY_TOKEN, "")
            return StringUtil.isNotBlank(token)
        }

        fun saveToken(token:String){
            ShareprefUtils.saveString(ParkingApp.context(), Constant.SP_KEY_TOKEN, token)
        }

        /**
         * Blanking the token makes isLogin return false; the applied flag, device token and
         * selected city stay stored.
         */
        fun logout(context: Activity){
            ShareprefUtils.saveString(context, "user", "")
            ShareprefUtils.saveString(context, Constant.SP_KEY_TOKEN, "")
        }

        fun isApplied(): Boolean {
            return ShareprefUtils.getBoolean(ParkingApp.context(), Constant.SP_KEY_APPLIED)
        }

        fun saveIsApplied(isApplied:Boolean){
            ShareprefUtils.saveBoolean(ParkingApp.context(), Constant.SP_KEY_APPLIED, isApplied)
        }

        fun saveDeviceToken(deviceToken:String){
            ShareprefUtils.saveString(ParkingApp.context(), Constant.SP_KEY_USER_DEVICE_TOKEN, deviceToken)
        }

        fun getDeviceToken(): String {
            return ShareprefUtils.getString(ParkingApp.context(), Constant.SP_KEY_USER_DEVICE_TOKEN)
        }
    }
}
