/*
 * Checks home-screen pieces directly, without screen round trips. It tests how the parking list
 * adapter counts a footer and types its positions, and that a non-success result with a plain
 * message only reaches onMessage. It also tests how the two envelope readers pick the content or
 * one of its keys before calling back with status and message.
 */
package com.dratelin.parking.home

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dratelin.parking.component.adapter.home.CityParkingListAdapter
import com.dratelin.parking.model.CityZone
import com.dratelin.parking.model.Parking
import com.dratelin.parking.model.RespResult
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.network.service.IObserResultComplete
import com.dratelin.parking.network.service.ObserResultComplete
import com.dratelin.parking.network.service.ObservableComplete
import com.dratelin.parking.network.service.ObservableListComplete
import com.dratelin.parking.util.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class HomeRulesTest : HomeTestBase() {
    /**
     * A lot with only its id set, which is all the adapter checks need.
     */
    private fun lot(id: Int) = JsonUtil.fromJson("{\"parkingId\":$id}", Parking::class.java)

    @Test
    fun theListAdapterCountsItsFooterOnlyAfterDataAndGivesNoItemForIt() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plain = CityParkingListAdapter(a, RecyclerView(a), null)
        val footed = CityParkingListAdapter(a, RecyclerView(a), null)
        footed.setFooterView(View(a))
        // With no data, even the adapter with a footer reports 0 items, so the footer is not
        // counted yet.
        assertEquals(listOf(0, 0), listOf(plain.itemCount, footed.itemCount))
        assertEquals(0, footed.getItemViewType(0))
        // An empty list still counts 0, so the footer is added only when there are lots.
        footed.notifyData(emptyList())
        assertEquals(0, footed.itemCount)
        plain.notifyData(listOf(lot(1), lot(2)))
        footed.notifyData(listOf(lot(1), lot(2)))
        // Two lots give 2 positions without a footer and 3 with one. The footer position has view
        // type 1 and no item.
        assertEquals(listOf(2, 3), listOf(plain.itemCount, footed.itemCount))
        assertEquals(listOf(0, 0, 0), (0..2).map { plain.getItemViewType(it) })
        assertEquals(listOf(0, 0, 1), (0..2).map { footed.getItemViewType(it) })
        assertEquals(listOf(1, 2, null), (0..2).map { footed.getItem(it)?.parkingId })
        assertEquals(2, plain.getItem(1)!!.parkingId)
    }

    @Test
    fun aFailureOtherThanAnExpiredLoginOnlyReports() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val messages = mutableListOf<String>()
        val callback = object : IModelComplete<List<Parking>> {
            override fun onComplete(data: List<Parking>?) = throw AssertionError("no data expected")
            override fun onError(e: Throwable) = throw e
            override fun onMessage(message: String, code: Int) { messages.add("$code $message") }
        }
        // Status 1 with "余额不足" reaches onMessage as "1 余额不足". onComplete and onError would throw,
        // and next(a) shows no screen was started.
        ObserResultComplete(a, callback).onComplete(1, "余额不足", null)
        assertEquals(listOf("1 余额不足"), messages)
        assertNull(next(a))
    }

    @Test
    fun envelopeReadersTakeTheContentOrAKeyAndGiveNullForAMissingKey() {
        // Wraps content in a success envelope with status 0 and message 成功.
        fun answer(content: String) = JsonUtil.fromJson("{\"status\":0,\"message\":\"成功\",\"content\":$content}", RespResult::class.java)
        val zone = "{\"districtId\":330102,\"name\":\"上城区\",\"provinceId\":330000}"
        val expected = CityZone(330102, "上城区", 330000)
        val one = mutableListOf<String>()
        val many = mutableListOf<String>()
        val oneCallback = object : IObserResultComplete<CityZone> {
            override fun onComplete(code: Int, message: String, data: CityZone?) { one.add("$code $message $data") }
            override fun onError(e: Throwable) = throw e
        }
        val manyCallback = object : IObserResultComplete<List<CityZone>> {
            override fun onComplete(code: Int, message: String, data: List<CityZone>?) { many.add("$code $message $data") }
            override fun onError(e: Throwable) = throw e
        }
        // Without a key the whole content is parsed. With "zone" only that member is parsed, and a
        // missing key gives null data while status and message still arrive.
        ObservableComplete(oneCallback, CityZone::class.java).onComplete(answer(zone))
        ObservableComplete(oneCallback, CityZone::class.java, "zone").onComplete(answer("{\"zone\":$zone}"))
        ObservableComplete(oneCallback, CityZone::class.java, "zone").onComplete(answer("{}"))
        // Expected lines are built with the same string form of CityZone, so the comparison rests
        // on its toString.
        assertEquals(listOf("0 成功 $expected", "0 成功 $expected", "0 成功 null"), one)
        // The list reader is given an array type and calls back with a List: "[$expected]" for
        // found content and null for a missing key.
        ObservableListComplete(manyCallback, Array<CityZone>::class.java).onComplete(answer("[$zone]"))
        ObservableListComplete(manyCallback, Array<CityZone>::class.java, "list").onComplete(answer("{\"list\":[$zone]}"))
        ObservableListComplete(manyCallback, Array<CityZone>::class.java, "list").onComplete(answer("{}"))
        assertEquals(listOf("0 成功 [$expected]", "0 成功 [$expected]", "0 成功 null"), many)
    }
}
