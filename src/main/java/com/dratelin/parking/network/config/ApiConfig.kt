/*
 * Holds the server addresses used by network calls: BASE_URL starts as the production address, and
 * UPLOAD_URL is a var that can be reassigned at runtime.
 */
package com.dratelin.parking.network.config

import com.dratelin.parking.BuildConfig

class ApiConfig {

    object Server {

        const val TEST_BASE_URL = "https://api.example/v1/"
        const val PROD_BASE_URL = "https://api.example/v1/"

        // 文件上传接口地址
         var UPLOAD_URL = "https://api.example/file/upload.ashx"

        var BASE_URL = PROD_BASE_URL

        init {
             if (BuildConfig.DEBUG){
             }
        }
    }
}
