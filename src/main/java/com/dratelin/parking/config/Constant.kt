/*
 * Gathers fixed string constants in a companion object so they are read as Constant.NAME without
 * an instance: the SP_KEY_ and BUNDLE_ values name stored or passed entries, and WECHAT_APP_ID
 * holds the WeChat app id.
 */
package com.dratelin.parking.config

/**
 * Description: 常量配置类
 */
class Constant {
    companion object {
        /**
         * Token登录
         */
        val SP_KEY_TOKEN = "token"

        /**
         * 是否第一次打开App
         */
        val SP_KEY_IS_FIRST_TIME_OPEN = "isFirstTimeOpen"

        /**
         * 标识是否应用到本地
         */
        val SP_KEY_APPLIED = "applied"

        /**
         * 存储本地数据的JavaBean实体
         */
        val SP_KEY_USER_SELECTED_CITY = "UserSelectedCity"

        /**
         * APP设备码号
         */
        val SP_KEY_USER_DEVICE_TOKEN = "deviceToken"


        /**
         * 当前城市对象
         */
        val BUNDLE_CURRENT_CITY_OBJ = "currentCityObj"

        /**
         * 当前微信的AppID
         */
        val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    }
}
