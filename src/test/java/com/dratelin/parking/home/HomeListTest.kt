package com.dratelin.parking.home

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.amap.api.location.AMapLocationClient
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.home.HomeActivity
import com.dratelin.parking.component.activity.login.LoginActivity
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.CityZone
import com.dratelin.parking.model.Parking
import com.dratelin.parking.util.ActivityUtil
import com.dratelin.parking.util.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeListTest : HomeTestBase() {
    /**
     * The six 杭州 lots in the server's default order. Selecting whole city, nearby or default sort
     * must bring this exact list back.
     */
    private val all = listOf(1, 2, 3, 4, 5, 6)

    private fun openHome(city: CityObj = hangzhou): HomeActivity {
        UserUtil.saveUserSelectedCity(city)
        val a = open(HomeActivity::class.java)
        // Returns only after at least one lot row has arrived.
        waitFor { ids(a).isNotEmpty() }
        return a
    }

    private fun list(a: Activity) = a.view<RecyclerView>(R.id.recycleParkingList)
    /**
     * items drops null entries, such as a footer position, so only lot ids are compared.
     */
    private fun ids(a: Activity) = items<Parking>(list(a)).map { it.parkingId }

    /** Opens a drop-down menu and waits until its popup lists something. */
    private fun menu(a: Activity, id: Int): RecyclerView {
        a.view<View>(id).performClick()
        // popupList reads the newest window, so the menu must be opened first. The wait covers
        // menu entries that load after the click.
        waitFor { items<Any>(popupList(a)).isNotEmpty() }
        return popupList(a)
    }

    private fun zones(a: Activity) = items<CityZone>(menu(a, R.id.llLeftMenu)).map { it.name }

    @Test
    fun listsTheCitysLotsNearTheFixSearchesAndOpensLotsAndScreens() {
        val a = openHome()
        assertEquals("杭州", a.getToolBarLocation())
        assertEquals("附近", title(a, R.id.tvLeftMenuTitle))
        assertEquals(all, ids(a))
        val row = texts(list(a).getChildAt(0))
        // The row's texts are the failure message, so a mismatch shows what the row held.
        assertTrue(row.toString(), row.containsAll(listOf("湖滨公共停车场", "10元/小时", "2.0km", "公共车位", "200个车位")))
        // Setting the text starts the search. Its result arrives later, hence the wait.
        a.view<EditText>(R.id.editSearchHint).setText("武林")
        waitFor { ids(a) == listOf(2) }
        tapRow(list(a), 0)
        // lastStarted drains and clears the record, so each later next(a) sees only the starts
        // made after it.
        val detail = lastStarted(a)!!
        assertEquals("PublicParkingDetailActivity", detail.component!!.className.substringAfterLast('.'))
        assertEquals(2, (detail.getSerializableExtra("data") as Parking).parkingId)
        a.view<View>(R.id.toolbarLocation).performClick()
        assertEquals("SelectCityActivity", next(a))
        a.view<View>(R.id.imgSearchMap).performClick()
        assertEquals("HomeMapActivity", next(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun districtMenuPutsWholeCityFirstAndNearbyOnlyForAFixInTheCity() {
        assertEquals(listOf("全城", "附近", "上城区", "拱墅区", "西湖区", "滨江区"), zones(openHome()))
        // setMockLocation takes latitude first. This 宁波 fix lies outside 杭州, so 附近 is dropped from
        // the menu and the title falls back to 全城.
        AMapLocationClient.setMockLocation(29.8683, 121.544, "宁波市", "中山东路", "1号")
        val outside = openHome()
        assertEquals("全城", title(outside, R.id.tvLeftMenuTitle))
        assertEquals(listOf("全城", "上城区", "拱墅区", "西湖区", "滨江区"), zones(outside))
        AMapLocationClient.setMockLocation(30.2741, 120.1551, "杭州市", "文三路", "90号")
        // With no districts from the server, the menu keeps only its two fixed entries.
        synchronized(server.store) { server.store.districts.clear() }
        assertEquals(listOf("全城", "附近"), zones(openHome()))
    }

    @Test
    fun aDistrictFiltersTheListAndWholeCityOrNearbyClearTheFilter() {
        val a = openHome()
        // Menu rows are 全城, 附近, 上城区, 拱墅区, 西湖区, 滨江区, so row 3 is 拱墅区 (lots 2 and 3) and row 4 is
        // 西湖区 (lots 4 and 5).
        tapRow(menu(a, R.id.llLeftMenu), 3)
        waitFor { ids(a) == listOf(2, 3) }
        assertEquals("拱墅区", title(a, R.id.tvLeftMenuTitle))
        tapRow(menu(a, R.id.llLeftMenu), 0)
        waitFor { ids(a) == all }
        assertEquals("全城", title(a, R.id.tvLeftMenuTitle))
        tapRow(menu(a, R.id.llLeftMenu), 4)
        waitFor { ids(a) == listOf(4, 5) }
        tapRow(menu(a, R.id.llLeftMenu), 1)
        waitFor { ids(a) == all }
        assertEquals("附近", title(a, R.id.tvLeftMenuTitle))
    }

    @Test
    fun theSortMenuIndexIsTheSortSent() {
        val a = openHome()
        val sorts = menu(a, R.id.llRightMenu)
        assertEquals(listOf("默认排序", "距离排序", "价格排序"), items<String>(sorts))
        // The tapped row's index is the sort sent: 2 sorts by price, 1 by distance and 0 restores
        // the default order.
        tapRow(sorts, 2)
        waitFor { ids(a) == listOf(4, 5, 3, 2, 1, 6) }
        assertEquals("价格排序", title(a, R.id.tvRightMenuTitle))
        tapRow(menu(a, R.id.llRightMenu), 1)
        waitFor { ids(a) == listOf(2, 3, 4, 1, 5, 6) }
        tapRow(menu(a, R.id.llRightMenu), 0)
        waitFor { ids(a) == all }
    }

    @Test
    fun aPersonalLotTappedLoggedOutOpensAfterLogin() {
        val a = openHome()
        a.view<EditText>(R.id.editSearchHint).setText("西溪")
        waitFor { ids(a) == listOf(5) }
        tapRow(list(a), 0)
        // Logged out, the tap asks for login with REQUEST_CODE_LOGIN instead of opening the
        // detail.
        val req = lastForResult(a)
        assertEquals(ActivityUtil.REQUEST_CODE_LOGIN, req.requestCode)
        val login = open(LoginActivity::class.java, req.intent)
        login.view<EditText>(R.id.editUser).setText("13800138000")
        login.view<EditText>(R.id.editPwd).setText("123456")
        login.view<View>(R.id.btnLogin).performClick()
        waitFor { login.isFinishing }
        // Handing back the login screen's own result code and intent is what lets the home list go
        // on to open the detail for lot 5.
        shadowOf(a).receiveResult(req.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        val detail = lastStarted(a)!!
        assertEquals("PersonalParkingDetailActivity", detail.component!!.className.substringAfterLast('.'))
        assertEquals(5, (detail.getSerializableExtra("data") as Parking).parkingId)
        // Now logged in, a second tap opens the detail directly.
        tapRow(list(a), 0)
        assertEquals("PersonalParkingDetailActivity", next(a))
    }
}
