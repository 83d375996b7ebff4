/*
 * Tests the map home screen. A fix in the chosen city centres the camera at zoom 13, with the
 * draggable location marker first and one marker per lot that carries its Parking. Marker clicks
 * are sent straight to the map's listeners: a lot marker shows the summary panel, whose tap opens
 * the lot's detail, and the location marker hides it. Dropping the location marker reloads lots
 * around the drop point. The locate button relocates, and a fix outside the chosen city centres on
 * the city instead.
 */
package com.dratelin.parking.home

import android.app.Activity
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.home.HomeMapActivity
import com.dratelin.parking.model.CityObj
import com.dratelin.parking.model.Parking
import com.dratelin.parking.util.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeMapTest : HomeTestBase() {
    private fun map(a: Activity) = a.view<MapView>(R.id.mvMap).map
    /**
     * Only lot markers carry a Parking as their object. The location marker's object is null, so
     * it is left out.
     */
    private fun lots(a: Activity) = map(a).mapScreenMarkers.mapNotNull { it.`object` as? Parking }
    private fun marker(a: Activity, id: Int) = map(a).mapScreenMarkers.first { (it.`object` as? Parking)?.parkingId == id }
    private fun panel(a: Activity) = a.view<View>(R.id.psiwaView)

    private fun openMap(city: CityObj = hangzhou): HomeMapActivity {
        UserUtil.saveUserSelectedCity(city)
        val a = open(HomeMapActivity::class.java)
        waitFor { lots(a).isNotEmpty() }
        return a
    }

    /**
     * Allows a tolerance of 1e-6 degrees for each coordinate.
     */
    private fun assertAt(lat: Double, lng: Double, p: LatLng) {
        assertEquals(lat, p.latitude, 1e-6)
        assertEquals(lng, p.longitude, 1e-6)
    }

    @Test
    fun aFixCentresTheMapAndShowsLotsWhoseMarkerOpensThePanelAndDetail() {
        val a = openMap()
        val m = map(a)
        assertAt(30.2741, 120.1551, m.cameraPosition.target)
        assertEquals(13f, m.cameraPosition.zoom)
        // Marker 0 is the location marker: draggable, with no Parking attached, and sitting on the
        // fix.
        val here = m.mapScreenMarkers[0]
        assertTrue(here.options.isDraggable && here.`object` == null)
        assertAt(30.2741, 120.1551, here.position)
        assertTrue(lots(a).map { it.parkingId }.containsAll(listOf(1, 2, 3, 4, 5, 6)))
        assertEquals(View.GONE, panel(a).visibility)
        // The listener is called directly in place of a touch on the marker.
        m.onMarkerClickListener.onMarkerClick(marker(a, 1))
        assertEquals(View.VISIBLE, panel(a).visibility)
        assertTrue(texts(panel(a)).containsAll(listOf("湖滨公共停车场", "35个车位", "2.0km", "80", "天")))
        panel(a).performClick()
        val detail = lastStarted(a)!!
        assertEquals("PublicParkingDetailActivity", detail.component!!.className.substringAfterLast('.'))
        assertEquals(1, (detail.getSerializableExtra("data") as Parking).parkingId)
        m.onMarkerClickListener.onMarkerClick(here)
        assertEquals(View.GONE, panel(a).visibility)
        a.view<View>(R.id.tvToolbarRight).performClick()
        assertEquals("HomeActivity", next(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun draggingTheMarkerReloadsAroundItAndTheLocateButtonLocatesAgain() {
        val a = openMap()
        val m = map(a)
        val before = m.mapScreenMarkers.size
        // Only the drop position matters for the drag-end handler, so a marker built at the 宁波
        // point is enough.
        val dropped = Marker(MarkerOptions().position(LatLng(29.8683, 121.544)))
        m.onMarkerDragListener.onMarkerDragEnd(dropped)
        waitFor { m.mapScreenMarkers.size > before }
        // The markers loaded for the drop are appended after the old ones, and lot 7 among them is
        // under 1000 from the drop point.
        assertTrue(m.mapScreenMarkers.drop(before).map { it.`object` as Parking }.first { it.parkingId == 7 }.distanceValue < 1000)
        m.onMarkerClickListener.onMarkerClick(marker(a, 2))
        AMapLocationClient.setMockLocation(30.2458, 120.2133, "杭州市", "富春路", "290号")
        // Locating again hides the panel opened just before it. It also rebuilds the markers back
        // to the count seen before the drag, centred on the new fix.
        a.view<View>(R.id.ivMoveToCurrentLocation).performClick()
        assertEquals(View.GONE, panel(a).visibility)
        waitFor { lots(a).isNotEmpty() }
        assertEquals(before, m.mapScreenMarkers.size)
        assertAt(30.2458, 120.2133, m.cameraPosition.target)
        assertAt(30.2458, 120.2133, m.mapScreenMarkers[0].position)
        AMapLocationClient.clearMockLocation()
        // With the mock cleared, locating fails and only toasts.
        a.view<View>(R.id.ivMoveToCurrentLocation).performClick()
        waitFor { toast() == "获取位置出错" }
    }

    @Test
    fun aFixOutsideTheCityUsesItsCentreAndAPersonalLotOpensAfterLogin() {
        // The fix is still in 杭州, outside the chosen 宁波, so the camera goes to 宁波's centre.
        val a = openMap(ningbo)
        assertAt(29.8683, 121.544, map(a).cameraPosition.target)
        map(a).onMarkerClickListener.onMarkerClick(marker(a, 8))
        // A personal lot's panel shows its hourly price, 6 per 小时, and the 私人车位 tag.
        assertTrue(texts(panel(a)).containsAll(listOf("和义小区", "6", "小时", "私人车位")))
        panel(a).performClick()
        loginAndReturn(a)
        val detail = lastStarted(a)!!
        assertEquals("PersonalParkingDetailActivity", detail.component!!.className.substringAfterLast('.'))
        assertEquals(8, (detail.getSerializableExtra("data") as Parking).parkingId)
    }
}
