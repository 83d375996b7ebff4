/*
 * Tests the city selection screen. The list comes from the server, and the located city appears
 * once location finishes. On a first run the search box filters the list, and tapping a city saves
 * it, clears the first-run flag and opens the home list. Opened from the home list for a result,
 * tapping the located city saves it and returns OK so the home list reloads. A located city
 * missing from the list only toasts.
 */
package com.dratelin.parking.home

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.amap.api.location.AMapLocationClient
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.home.HomeActivity
import com.dratelin.parking.component.activity.home.SelectCityActivity
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.Parking
import com.dratelin.parking.util.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SelectCityTest : HomeTestBase() {
    private fun openCities(intentFrom: android.content.Intent? = null): SelectCityActivity {
        val a = open(SelectCityActivity::class.java, intentFrom)
        // Waits for both the city list and the location label, which reads "定位中" until a fix
        // arrives.
        waitFor { cities(a).isNotEmpty() && title(a, R.id.tvLocationCity) != "定位中" }
        return a
    }

    private fun cities(a: Activity) = items<CityObj>(a.view(R.id.recycleSelectCity)).map { it.cityName }

    @Test
    fun firstRunFiltersThenATappedCityOpensTheHomeList() {
        val a = openCities()
        assertEquals(listOf("杭州", "宁波", "上海"), cities(a))
        assertEquals("杭州市", title(a, R.id.tvLocationCity))
        val search = a.view<EditText>(R.id.editSearchHint)
        // Filtering is checked right after setText with no wait, so it happens at once.
        search.setText("北京")
        assertEquals(emptyList<String>(), cities(a))
        search.setText("")
        assertEquals(3, cities(a).size)
        search.setText("宁")
        assertEquals(listOf("宁波"), cities(a))
        tapRow(a.view(R.id.recycleSelectCity), 0)
        assertEquals(330200, UserUtil.getUserSelectedCity()!!.cityId)
        assertFalse(UserUtil.isFirstTimeOpen())
        assertEquals("HomeActivity", next(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun laterTheLocatedCityGoesBackToTheHomeListWhichReloads() {
        UserUtil.saveIsFirstTimeOpen(false)
        UserUtil.saveUserSelectedCity(ningbo)
        val home = open(HomeActivity::class.java)
        val list = home.view<RecyclerView>(R.id.recycleParkingList)
        // 宁波's lots are 7 and 8. The fix lies outside 宁波, so the district title is 全城.
        waitFor { items<Parking>(list).map { it.parkingId } == listOf(7, 8) }
        assertEquals("全城", title(home, R.id.tvLeftMenuTitle))
        home.view<android.view.View>(R.id.toolbarLocation).performClick()
        val req = lastForResult(home)
        assertEquals(SelectCityActivity::class.java.name, req.intent.component!!.className)
        val a = openCities(req.intent)
        // Tapping the located 杭州市 saves 杭州 (330100) and returns RESULT_OK without starting another
        // screen.
        a.view<android.view.View>(R.id.tvLocationCity).performClick()
        assertEquals(330100, UserUtil.getUserSelectedCity()!!.cityId)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertNull(next(a))
        assertTrue(a.isFinishing)
        shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, null)
        // Given OK, the home list reloads 杭州's six lots and switches to 附近, since the fix lies
        // inside 杭州.
        waitFor { items<Parking>(list).map { it.parkingId } == listOf(1, 2, 3, 4, 5, 6) }
        assertEquals("杭州", home.getToolBarLocation())
        assertEquals("附近", title(home, R.id.tvLeftMenuTitle))
    }

    @Test
    fun aLocatedCityMissingFromTheListIsNotOpenYet() {
        // 苏州 is not in the server's city list, so tapping it only toasts: no city is saved and the
        // screen stays open.
        AMapLocationClient.setMockLocation(31.2989, 120.5853, "苏州市", "干将路", "1号")
        val a = openCities()
        a.view<android.view.View>(R.id.tvLocationCity).performClick()
        assertEquals("苏州市未开通，敬请期待", toast())
        assertNull(UserUtil.getUserSelectedCity())
        assertFalse(a.isFinishing)
    }
}
