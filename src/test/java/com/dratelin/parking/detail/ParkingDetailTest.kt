package com.dratelin.parking.detail

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dratelin.parking.AppTestBase
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.common.WebViewActivity
import com.dratelin.parking.component.activity.home.PersonalParkingDetailActivity
import com.dratelin.parking.component.activity.home.PublicParkingDetailActivity
import com.dratelin.parking.component.view.common.TagTextView
import com.dratelin.parking.component.view.common.TagWithTextAndArrowView
import com.dratelin.parking.model.City
import com.dratelin.parking.model.Parking
import com.dratelin.parking.network.service.IModelComplete
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId

class ParkingDetailTest : AppTestBase() {
    /**
     * Read once, so the pinned clock and the expected reservation text "$today 11:00" name the
     * same day.
     */
    private val today = LocalDate.now()

    /** A lot as the home list hands it on: from the city's list, located in 杭州. */
    private fun lot(id: Int): Parking {
        // Stays null until the callback fills it. waitFor below polls for that, and onError
        // rethrows so a failed fetch fails the test instead of hanging the wait.
        var list: List<Parking>? = null
        // updateLocation takes longitude first (120.1551), then latitude (30.2741). This is the
        // same point as the 杭州 fix the other tests use, which gives lot 1 its 2.0km.
        City().apply { cityId = 330100; updateLocation(120.1551f, 30.2741f) }
            .getParkingList(Robolectric.buildActivity(Activity::class.java).get(), object : IModelComplete<List<Parking>> {
                override fun onComplete(data: List<Parking>?) { list = data }
                override fun onError(e: Throwable) = throw e
            })
        waitFor { list != null }
        // first throws if the city's list has no lot with this id, so a missing lot fails here
        // rather than later.
        return list!!.first { it.parkingId == id }
    }

    private fun <T : Activity> detail(cls: Class<T>, id: Int) = open(cls, Intent().putExtra("data", lot(id)))

    /** Pins the server's clock to 8:30 today, so lot 5's window starts at 9. */
    private fun morning() {
        // Both the instant and the clock use the system zone, so the server reads a local time of
        // 8:30.
        server.clock = Clock.fixed(today.atTime(8, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault())
    }

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    private fun Activity.right(id: Int) = view<TagWithTextAndArrowView>(id).getRightText()

    /** Taps a booking row, drags its wheel by [rows] rows as a finger would, and confirms. */
    private fun Activity.pick(id: Int, rows: Int) {
        view<View>(id).performClick()
        dragWheel(rows)
    }

    /**
     * Takes the same store lock as every other store access in these tests. It sets every rent row
     * of the lot, and end is an "H:mm" text such as "12:00".
     */
    private fun setRent(parkingId: Int, open: Boolean, end: String) = synchronized(server.store) {
        server.store.rents.filter { it.parkingId == parkingId }.forEach { it.isOpen = open; it.endTime = end }
    }

    @Test
    fun publicLotDetailShowsTheLotAndOpensItsPageAndNavigation() {
        val a = detail(PublicParkingDetailActivity::class.java, 1)
        assertEquals("湖滨公共停车场", a.text(R.id.tvToolbarTitle))
        assertEquals("湖滨公共停车场", a.text(R.id.tvDistrict))
        assertEquals("上城区湖滨路 23 号", a.text(R.id.tvDetailedAddress))
        assertEquals("2.0km", a.text(R.id.tvDistance))
        assertEquals("车位主：湖滨停车管理处", a.text(R.id.tvLotUserName))
        // both prices set: the daily one is shown
        assertEquals("80", a.text(R.id.tvPrice))
        assertEquals("天", a.text(R.id.tvTimeUnit))

        // The page link opens WebViewActivity with the lot's name as title and the server's /lot/1
        // address as url.
        a.view<View>(R.id.tvToDetail).performClick()
        val web = nextStarted(a)!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("湖滨公共停车场", web.getStringExtra("title"))
        assertEquals(server.host() + "/lot/1", web.getStringExtra("url"))

        // With no AMap package installed, the tap only toasts, and nextStarted shows that nothing
        // was started.
        a.view<View>(R.id.imgInvokeMapApp).performClick()
        assertEquals("请安装高德地图App", toast())
        assertEquals(null, nextStarted(a))
        // with the AMap app installed, the route to the lot is handed to it
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        a.view<View>(R.id.imgInvokeMapApp).performClick()
        // The route is handed over as an androidamap: URI whose dname query parameter is the lot's
        // name.
        val route = nextStarted(a)!!.data!!
        assertEquals("androidamap", route.scheme)
        assertEquals("湖滨公共停车场", route.getQueryParameter("dname"))
    }

    @Test
    fun webViewShowsTheCallersTitleAndLoadsItsAddress() {
        val lot = lot(2)
        val a = open(WebViewActivity::class.java, Intent().putExtra("title", lot.name).putExtra("url", lot.detailUrl))
        assertEquals("武林广场地下停车场", a.text(R.id.tvToolbarTitle))
        // The shadow WebView records the URL last passed to loadUrl, which is the caller's url
        // extra.
        assertEquals(server.host() + "/lot/2", shadowOf(a.view<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun bookingPicksStartAndDurationAndPaysFromTheBalance() {
        login()
        morning()
        val a = detail(PersonalParkingDetailActivity::class.java, 5)
        // The balance arrives from the server after the screen opens. Waiting for it also waits
        // for the default window to be in place.
        waitFor { a.text(R.id.tvBalance) == "200.0" }
        // The default pick is a start of 9:00 for one hour at 5, so the total is 5.
        assertEquals("9:00", a.right(R.id.twtaaView1))
        assertEquals("5", a.text(R.id.tvTotalAmount))
        assertEquals(listOf(true, true, true), listOf(R.id.twtaaView1, R.id.twtaaView2, R.id.tvToPay).map { a.view<View>(it).isEnabled })

        // Each pick counts rows from the wheel's first entry. Two rows from 9:00 give 11:00, and
        // two rows on the duration wheel give 3小时, so the total is 3 × 5 = 15.
        a.pick(R.id.twtaaView1, 2)
        assertEquals("11:00", a.right(R.id.twtaaView1))
        a.pick(R.id.twtaaView2, 2)
        assertEquals("3小时", a.right(R.id.twtaaView2))
        assertEquals("15", a.text(R.id.tvTotalAmount))

        a.view<View>(R.id.tvToPay).performClick()
        waitFor { a.isFinishing }
        assertEquals("支付成功", toast())
        synchronized(server.store) {
            val o = server.store.orders.last()
            // The order keeps the picked start, hours and amount. The balance drops from 200 to
            // 200 − 15 = 185.
            assertEquals(listOf(5, "$today 11:00", 3, 15), listOf(o.parkingSpaceId, o.reservationTime, o.reservationHours, o.orderAmount))
            assertEquals(185.0, server.store.user("13800138000").balance, 0.0)
        }
    }

    @Test
    fun wheelsOfferTheWindowsHoursAndTheTotalFollows() {
        login()
        morning()
        // With the window closing at 12:00, the start wheel offers 9, 10 and 11.
        setRent(5, true, "12:00")
        val a = detail(PersonalParkingDetailActivity::class.java, 5)
        waitFor { a.text(R.id.tvBalance) == "200.0" }
        // start hours 9, 10, 11
        a.pick(R.id.twtaaView1, 0)
        assertEquals("9:00", a.right(R.id.twtaaView1))
        // Nine rows is past the last entry, so the pick stops at 11:00. The next pick of one row
        // lands on 10:00, which shows that rows are counted from the top, not from the current
        // value.
        a.pick(R.id.twtaaView1, 9)
        assertEquals("11:00", a.right(R.id.twtaaView1))
        a.pick(R.id.twtaaView1, 1)
        assertEquals("10:00", a.right(R.id.twtaaView1))
        // One hour at 5 gives a total of 5, shown both as the total and as the tag "￥5".
        assertEquals(listOf("1小时", "5", "￥5"), listOf(a.right(R.id.twtaaView2), a.text(R.id.tvTotalAmount), a.view<TagTextView>(R.id.tagTvView3).getText()))
        // from 10 the durations are 1 and 2
        a.pick(R.id.twtaaView2, 9)
        // From 10:00 only 1 and 2 hours fit before 12:00, so nine rows stop at 2小时 and 10.
        assertEquals(listOf("2小时", "10", "￥10"), listOf(a.right(R.id.twtaaView2), a.text(R.id.tvTotalAmount), a.view<TagTextView>(R.id.tagTvView3).getText()))
        // from 9 they are 1, 2 and 3
        a.pick(R.id.twtaaView1, 0)
        a.pick(R.id.twtaaView2, 9)
        assertEquals(listOf("3小时", "15"), listOf(a.right(R.id.twtaaView2), a.text(R.id.tvTotalAmount)))
    }

    @Test
    fun bookingBeyondTheBalanceOrOnAClosedDayIsRefused() {
        login()
        morning()
        // 3.0 is less than the default total of 5, so paying must be refused.
        synchronized(server.store) { server.store.user("13800138000").balance = 3.0 }
        val a = detail(PersonalParkingDetailActivity::class.java, 5)
        waitFor { a.text(R.id.tvBalance) == "3.0" }
        a.view<View>(R.id.tvToPay).performClick()
        waitFor { toast() == "余额不足" }
        assertFalse(a.isFinishing)
        // The order count stays at the 3 orders already in the store, so the refusal added none.
        synchronized(server.store) { assertEquals(3, server.store.orders.size) }

        // a lot closed today: no window arrives, so picking and paying stay off
        setRent(5, false, "24:00")
        val b = detail(PersonalParkingDetailActivity::class.java, 5)
        waitFor { toast() == "该车位今日不出租" }
        assertEquals(listOf(false, false, false), listOf(R.id.twtaaView1, R.id.twtaaView2, R.id.tvToPay).map { b.view<View>(it).isEnabled })
        // With no window, the start row shows "--" instead of a time.
        assertEquals("--", b.right(R.id.twtaaView1))
    }
}
