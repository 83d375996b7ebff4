/*
 * Smoke-tests that each listed screen survives create, start and resume against the stub API. The
 * test logs in, stores the stub's first city as the selected one and builds the "data" extra from
 * the stub's store for screens that need one. It then starts each screen with its extra, and any
 * exception fails the test. WebViewActivity is opened on its own with a title and a blank page.
 */
package com.dratelin.parking

import android.app.Activity
import android.content.Intent
import com.dratelin.parking.component.activity.common.WebViewActivity
import com.dratelin.parking.component.activity.home.HomeActivity
import com.dratelin.parking.component.activity.home.HomeMapActivity
import com.dratelin.parking.component.activity.home.PersonalParkingDetailActivity
import com.dratelin.parking.component.activity.home.PublicParkingDetailActivity
import com.dratelin.parking.component.activity.home.SelectCityActivity
import com.dratelin.parking.component.activity.login.LoginActivity
import com.dratelin.parking.component.activity.login.RegisterActivity
import com.dratelin.parking.component.activity.login.RestPwdActivity
import com.dratelin.parking.component.activity.person.*
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.model.Parking
import com.dratelin.parking.util.JsonUtil
import com.dratelin.parking.util.UserUtil
import com.dratelin.parking.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Test

class EveryScreenTest : AppTestBase() {
    @Test
    fun everyDeclaredActivityOpensWithTheExtrasItsCallerPasses() {
        login()
        // Round-tripping through JSON turns the stub's city record into the app's CityObj.
        UserUtil.saveUserSelectedCity(JsonUtil.fromJson(Gson().toJson(server.store.cities[0]), CityObj::class.java))
        // as the home list hands it on: a lot with its distance from the fix
        val lot = Gson().toJsonTree(server.store.lot(5)).asJsonObject.apply { addProperty("distance", "850m") }.toString()
        // Order 103 is looked up by id, so the test fails with NoSuchElementException if the seed
        // lacks it.
        val order = Gson().toJson(server.store.orders.first { it.orderId == 103L })
        val data = mapOf<Class<out Activity>, Any>(
                PersonalParkingDetailActivity::class.java to JsonUtil.fromJson(lot, Parking::class.java),
                PublicParkingDetailActivity::class.java to JsonUtil.fromJson(lot, Parking::class.java),
                OrderDetailsActivity::class.java to 103L,
                OrderDissentActivity::class.java to JsonUtil.fromJson(order, OrderListItem::class.java))
        // data.keys adds the four screens that read a "data" extra, so each screen with an extra
        // is also started.
        val screens = listOf(HomeActivity::class.java, HomeMapActivity::class.java, SelectCityActivity::class.java,
                LoginActivity::class.java, RegisterActivity::class.java, RestPwdActivity::class.java,
                AccountActivity::class.java, AccountFundActivity::class.java, AdviceActivity::class.java,
                DepositActivity::class.java, DiscountsActivity::class.java, EditAccountActivity::class.java,
                OrderActivity::class.java, RechargeActivity::class.java, TenementActivity::class.java,
                WalletActivity::class.java, WithdrawBalanceActivity::class.java, WXPayEntryActivity::class.java) + data.keys
        for (screen in screens) {
            val intent = Intent(ParkingApp.context(), screen)
            // The cast picks the Serializable overload of putExtra; 103L is boxed as a Long.
            data[screen]?.let { intent.putExtra("data", it as java.io.Serializable) }
            start(screen, intent)
        }
        val web = open(WebViewActivity::class.java, Intent(ParkingApp.context(), WebViewActivity::class.java)
                .putExtra("title", "关于").putExtra("url", "about:blank"))
        // Checks the screen did not finish itself after setup.
        assertFalse(web.isFinishing)
    }
}
