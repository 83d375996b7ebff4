/*
 * Supplies Retrofit service proxies backed by one shared OkHttpClient. The client is built once,
 * when the companion object initializes, and adds the stored token to every request; createService
 * wraps it in a Retrofit that uses Gson conversion and RxJava2 adapters.
 */
package com.dratelin.parking.network.util

import com.dratelin.parking.BuildConfig
import com.dratelin.parking.ParkingApp
import com.dratelin.parking.config.Constant
import com.dratelin.parking.network.config.ApiConfig
import com.dratelin.parking.util.ShareprefUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitUtil {

    companion object {

        private var okClientReadTimeout: Long = 30000
        private var okClientWriteTimeout: Long = 30000
        private var okClientConnectTimeout: Long = 25000
        /**
         * Companion properties initialize in declaration order, so this must stay below the three
         * timeouts; placed above them, it would build the client while they are still zero.
         */
        private val okClientInstance: OkHttpClient = buildOkHttpClientInstance()

        //通过Retrofit拿到接口动态代理
        fun <T> createService(apiInterface: Class<T>): T {
            // Each call creates a new Retrofit instance, but all of them share okClientInstance.
            return builder.build().create(apiInterface)
        }

        //建立OkHttpClient实例
        private fun buildOkHttpClientInstance(): OkHttpClient {

            val builder = OkHttpClient.Builder()
                    .connectTimeout(okClientConnectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(okClientReadTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(okClientWriteTimeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(Interceptor { chain ->
                        val token = ShareprefUtils.getString(ParkingApp.context(), Constant.SP_KEY_TOKEN, "")
                        val request = chain.request()
                        //接口中统一添加Access-Token在请求头中
                        val builder = request.newBuilder().header("Access-Token", token)
                        chain.proceed(builder.build())
                    })
            // Added after the token interceptor, so the body-level log shows each request with its
            // Access-Token header.
            if (BuildConfig.DEBUG) {
                builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            }
            return builder.build()
        }

        //建立Retrofit实例
        private val builder: Retrofit.Builder
            get() = Retrofit.Builder()
                    .baseUrl(ApiConfig.Server.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okClientInstance)
    }
}
