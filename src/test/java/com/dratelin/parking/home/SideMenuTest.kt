/*
 * Drives the home screen's navigation drawer: its header user area and its menu items must open
 * the expected screens whether or not a user is logged in. The first test logs in, opens
 * HomeActivity and taps each entry in turn. The second repeats for HomeActivity and
 * HomeMapActivity with no stored user or token, so each gated tap has to pass through login before
 * its screen opens. The tutorial and about items open WebViewActivity, checked by its class name
 * and its title extra.
 */
package com.dratelin.parking.home

import android.app.Activity
import android.support.design.widget.NavigationView
import android.view.View
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.home.HomeActivity
import com.dratelin.parking.component.activity.home.HomeMapActivity
import com.dratelin.parking.util.ShareprefUtils
import com.dratelin.parking.util.UserUtil
import com.dratelin.parking.ParkingApp
import org.junit.Assert.assertEquals
import org.junit.Test

class SideMenuTest : HomeTestBase() {
    private val gated = mapOf(R.id.menu_nav_wallet to "WalletActivity", R.id.menu_nav_discounts to "DiscountsActivity",
            R.id.menu_nav_order to "OrderActivity", R.id.menu_nav_tenement to "TenementActivity", R.id.menu_nav_advice to "AdviceActivity")

    private fun nav(a: Activity) = a.view<NavigationView>(R.id.navSidebar)
    /**
     * Runs the item's action as if it were chosen, without opening the drawer.
     */
    private fun tapItem(a: Activity, id: Int) = nav(a).menu.performIdentifierAction(id, 0)
    private fun header(a: Activity) = nav(a).getHeaderView(0)

    @Test
    fun loggedInTheHeaderShowsTheUserAndItemsOpenTheirScreens() {
        login()
        UserUtil.saveUserSelectedCity(hangzhou)
        val a = open(HomeActivity::class.java)
        assertEquals(listOf("张三", "13800138000"), texts(header(a)))
        header(a).findViewById<View>(R.id.llUser).performClick()
        assertEquals("AccountActivity", next(a))
        for ((id, screen) in gated) {
            tapItem(a, id)
            assertEquals(screen, next(a))
        }
        tapItem(a, R.id.menu_nav_tutorial)
        val web = lastStarted(a)!!
        assertEquals("WebViewActivity", web.component!!.className.substringAfterLast('.'))
        assertEquals("使用教程", web.getStringExtra("title"))
    }

    @Test
    fun loggedOutEachGatedItemOpensAfterLoginOnBothHomeScreens() {
        UserUtil.saveUserSelectedCity(hangzhou)
        for (cls in listOf(HomeActivity::class.java, HomeMapActivity::class.java)) {
            // Cleared on every pass, since the pass before ends logged in.
            ShareprefUtils.saveString(ParkingApp.context(), "user", "")
            UserUtil.saveToken("")
            val a = open(cls)
            header(a).findViewById<View>(R.id.llUser).performClick()
            loginAndReturn(a)
            assertEquals(cls.simpleName, "张三", texts(header(a))[0])
            // Logging in from the header only returns; nothing else is started.
            assertEquals(null, next(a))
            for ((id, screen) in gated) {
                // The token is cleared before each item so every item meets the login gate again.
                UserUtil.saveToken("")
                tapItem(a, id)
                loginAndReturn(a)
                assertEquals(cls.simpleName, screen, next(a))
            }
            UserUtil.saveToken("")
            tapItem(a, R.id.menu_nav_about)
            val web = lastStarted(a)!!
            assertEquals("WebViewActivity", web.component!!.className.substringAfterLast('.'))
            assertEquals("关于我们", web.getStringExtra("title"))
        }
    }
}
