/*
 * Exposes the user account, coupon and push registration endpoints. It uses the same pattern as
 * the order service: a Retrofit interface registered in init, and public methods that pass a
 * request to execute with a completion handler. Calls that return a user pass DtUser with the key
 * "userinfo", and the coupon list uses ObservableListComplete with "list". The remaining calls
 * pass RespResult with an empty key. Query names are sent exactly as written, so their casing
 * varies between endpoints, for example userphone beside Password.
 */
package com.dratelin.parking.network.service

import com.dratelin.parking.model.Discounts
import com.dratelin.parking.model.DtUser
import com.dratelin.parking.model.RespResult

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

class UserApiService : BaseApiService<UserApiService.UserInterface>() {

    // 定义接口
    interface UserInterface {
        /**
         * These query names are lowercase, while restPwd below uses the capitalized Password and
         * ValidateCode.
         */
        @GET("user/login")
        fun login(@Query("userphone") phone: String,
                  @Query("password") password: String): Observable<RespResult>

        /**
         * nickname defaults to an empty string and register in this class never supplies it, so
         * the request carries nickname with an empty value.
         */
        @GET("user/register")
        fun register(@Query("userphone") phone: String,
                     @Query("password") password: String,
                     @Query("validatecode") validateCode: String,
                     @Query("nickname") nickname: String = ""): Observable<RespResult>

        @FormUrlEncoded
        @POST("feedback")
        fun uploadAdvice(@Field("Content") content: String
        ): Observable<RespResult>

        /**
         * Each map entry becomes one query parameter, so only the fields present in the map are
         * sent.
         */
        @GET("user/update")
        fun updateUserInfo(@QueryMap params: Map<String, String>): Observable<RespResult>

        @GET("user/ResetPassword")
        fun restPwd(@Query("userphone") phone: String,
                    @Query("Password") password: String,
                    @Query("ValidateCode") validateCode: String): Observable<RespResult>

        @GET("user/ValidateCode")
        fun getValidatedCode(@Query("userphone") phone: String): Observable<RespResult>

        @GET("user/Detail")
        fun getUserDetail(): Observable<RespResult>

        @GET("coupon/my")
        fun getDiscounts(): Observable<RespResult>

        @GET("user/pushdevice")
        fun pushDeviceToken(@Query("Platform") platform: String,
                            @Query("DeviceToken") deviceToken: String): Observable<RespResult>
    }

    init {
        initApiManager(UserInterface::class.java)
    }

    /**
     * The user model is read from the "userinfo" entry of the response content, and register and
     * getUserInfo use the same entry.
     */
    fun login(phone: String, password: String, callback: IObserResultComplete<DtUser>?) {
        execute(
                getApiManager().login(phone, password),
                ObservableComplete(
                        callback,
                        DtUser::class.java,
                        "userinfo"
                )
        )
    }

    fun register(phone: String, password: String, validateCode: String,
                 callback: IObserResultComplete<DtUser>?) {
        execute(
                getApiManager().register(phone, password, validateCode),
                ObservableComplete(
                        callback,
                        DtUser::class.java,
                        "userinfo"
                )
        )
    }

    /**
     * Calls the user/Detail endpoint through the interface method getUserDetail, and types the
     * result the same way as login.
     */
    fun getUserInfo(callback: IObserResultComplete<DtUser>?) {
        execute(
                getApiManager().getUserDetail(),
                ObservableComplete(
                        callback,
                        DtUser::class.java,
                        "userinfo"
                )
        )
    }

    /**
     * Coupons come from the content map's "list" entry as Discounts elements; a missing entry
     * yields null data while the status is still reported.
     */
    fun getDiscounts(callback: IObserResultComplete<List<Discounts>>?) {
        execute(
                getApiManager().getDiscounts(),
                ObservableListComplete(
                        callback,
                        Array<Discounts>::class.java,
                        "list"
                )
        )
    }

    /**
     * pwd and validateCode are sent under the capitalized Password and ValidateCode keys, while
     * the phone keeps the lowercase userphone.
     */
    fun restPwd(phone: String, pwd: String, validateCode: String, callback: IObserResultComplete<RespResult>?) {
        execute(
                getApiManager().restPwd(phone, pwd, validateCode),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }

    /**
     * Requests a code for the phone; register and restPwd then take that code as their
     * validateCode argument.
     */
    fun getValidateCode(phone: String, callback: IObserResultComplete<RespResult>?) {
        execute(
                getApiManager().getValidatedCode(phone),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }

    /**
     * The MutableMap is passed where the interface expects a read-only Map, and each of its
     * entries becomes a query parameter of user/update.
     */
    fun updateUserInfo(params:MutableMap<String,String>,callback: IObserResultComplete<RespResult>?){
        execute(
                getApiManager().updateUserInfo(params),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }

    /**
     * The text is sent as a form field to feedback, and only the status and message in the
     * response matter to the caller.
     */
    fun uploadAdvice(content:String,callback: IObserResultComplete<RespResult>?){
        execute(
                getApiManager().uploadAdvice(content),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }

    /**
     * platform and deviceToken are sent as the Platform and DeviceToken query values of
     * user/pushdevice.
     */
    fun pushDeviceToken(platform:String,deviceToken:String,callback: IObserResultComplete<RespResult>?){
        execute(
                getApiManager().pushDeviceToken(platform,deviceToken),
                ObservableComplete(
                        callback,
                        RespResult::class.java,
                        ""
                )
        )
    }
}
