/*
 * Checks the coupon, order, dispute and feedback screens of the person area against the server.
 * Order screens take an order id in the "data" extra, and details waits until the creation time
 * shows, which marks its load as done. Results are read through store, which runs a read on the
 * server store while holding its lock. Album answers and content-provider cursors are faked to
 * drive the photo picks.
 */
package com.dratelin.parking.person

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.dratelin.parking.AppTestBase
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.person.AdviceActivity
import com.dratelin.parking.component.activity.person.DiscountsActivity
import com.dratelin.parking.component.activity.person.OrderActivity
import com.dratelin.parking.component.activity.person.OrderDetailsActivity
import com.dratelin.parking.component.activity.person.OrderDissentActivity
import com.dratelin.parking.component.view.common.TagTextView
import com.dratelin.parking.model.OrderListItem
import com.dratelin.parking.util.ActivityUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor

class OrderJobsTest : AppTestBase() {
    private fun <T> store(read: apistub.ApiServer.Store.() -> T): T = synchronized(server.store) { server.store.read() }

    private fun details(id: Long): OrderDetailsActivity {
        val a = open(OrderDetailsActivity::class.java, android.content.Intent().putExtra("data", id))
        waitFor { a.findViewById<TagTextView>(R.id.tagCreateOrder).getText().isNotEmpty() }
        return a
    }

    @Test
    fun couponsListsTheUsersCoupons() {
        login()
        val a = open(DiscountsActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recycleDiscounts)
        // Two coupon rows are expected, and their texts are checked as a set, not row by row.
        waitFor { list.childCount == 2 }
        val shown = texts(list)
        assertTrue(shown.containsAll(listOf("5元优惠券", "私人车位可用", "有效期至 2030-12-31", "10元优惠券", "全部车位可用")))
    }

    @Test
    fun orderListOpensDetailsByIdAndCancelRefundsAndCloses() {
        login("13900139000", "654321")
        val list = open(OrderActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.recycleOrder)
        waitFor { rv.childCount == 1 }
        // This user has one order, shown with its lot number, time and price.
        assertTrue(texts(rv).containsAll(listOf("B-012", "2024-05-06 07:20:00", "￥50")))
        tapRow(rv, 0)
        val intent = nextStarted(list)!!
        assertEquals(OrderDetailsActivity::class.java.name, intent.component!!.className)
        // The tapped row's order id is passed as a Long in the data extra.
        assertEquals(103L, intent.getSerializableExtra("data"))
        val a = open(OrderDetailsActivity::class.java, intent)
        waitFor { a.findViewById<TagTextView>(R.id.tagParkingNum).getText() == "B-012" }
        assertEquals("￥50", a.findViewById<TagTextView>(R.id.tagParkingFee).getText())
        a.tap(R.id.btnCancelOrder)
        waitFor { a.isFinishing }
        assertEquals("订单取消成功", toast())
        // Cancelling sets the order's status to 3 and refunds it into the balance, which reads
        // 100.0.
        assertEquals(3, store { orders.first { it.orderId == 103L }.status })
        assertEquals(100.0, store { user("13900139000").balance }, 0.0)
    }

    @Test
    fun listRowsOpenTheirOwnIdsAndACancelledOrderIsRefusedWithTheServersMessage() {
        login()
        val list = open(OrderActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.recycleOrder)
        waitFor { rv.childCount == 2 }
        // Row 0 is order 102 and row 1 is order 101, so each tap must pass its own row's id.
        assertEquals(listOf("地面-06", "B2-118"), (0..1).map { texts(rv.getChildAt(it))[0] })
        tapRow(rv, 1)
        assertEquals(101L, nextStarted(list)!!.getSerializableExtra("data"))
        tapRow(rv, 0)
        assertEquals(102L, nextStarted(list)!!.getSerializableExtra("data"))
        val again = details(102)
        again.tap(R.id.btnCancelOrder)
        // Order 102 is refused by the server, its message is shown as the toast, and the balance
        // stays at 200.0.
        waitFor { toast() == "订单已使用或已取消" }
        assertFalse(again.isFinishing)
        assertEquals(200.0, store { user("13800138000").balance }, 0.0)
    }

    @Test
    fun disputeAsksForPhotoThenNoteThenUploadsAndRecordsIt() {
        login()
        val d = details(101)
        d.tap(R.id.tvDissentOrder)
        val intent = nextStarted(d)!!
        // The dispute screen receives the whole order as an OrderListItem, not just its id.
        assertEquals(101L, (intent.getSerializableExtra("data") as OrderListItem).orderId)
        val a = open(OrderDissentActivity::class.java, intent)
        assertEquals("101", a.findViewById<TagTextView>(R.id.tagTvOrderNum).getText())
        a.tap(R.id.btnSubmit)
        // The photo is checked before the note.
        assertEquals("请添加现场图", toast())
        a.tap(R.id.ivLivePic)
        val bytes = byteArrayOf(4, 5)
        assertEquals(ActivityUtil.REQUEST_CODE_ALBUM_ADD_LIVE, answerAlbum(a, bytes))
        a.tap(R.id.btnSubmit)
        assertEquals("请填写异议说明", toast())
        a.type(R.id.etAccountFor, "车位被占用")
        a.tap(R.id.btnSubmit)
        // The dispute is recorded before the success toast is awaited; it holds the order id, the
        // note and the uploaded photo.
        waitFor { store { dissents.size } == 1 }
        waitFor { toast() == "提交异议成功" }
        val dissent = store { dissents[0] }
        assertEquals(101L, dissent.orderId)
        assertEquals("车位被占用", dissent.content)
        assertArrayEquals(bytes, store { uploads[dissent.imgUrl.removePrefix(server.host())] })
    }

    @Test
    fun aPictureWithoutAFilePathAsksForAnother() {
        login()
        val d = details(101)
        d.tap(R.id.tvDissentOrder)
        val a = open(OrderDissentActivity::class.java, nextStarted(d))
        a.tap(R.id.ivLivePic)
        val req = shadowOf(a).nextStartedActivityForResult
        // a provider whose rows have no data column
        val uri = Uri.parse("content://gallery.example/images/7")
        val cursor = object : BaseCursor() {
            var closed = false
            override fun moveToFirst() = true
            // Column lookup gives -1 and any read throws, so no file path can be found.
            override fun getColumnIndex(columnName: String) = -1
            override fun getString(columnIndex: Int): String = throw IllegalStateException("no column $columnIndex")
            override fun close() { closed = true }
            override fun isClosed() = closed
        }
        shadowOf(a.contentResolver).setCursor(uri, cursor)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals("请选择图片", toast())
        // The screen must ask for another picture and close the cursor it queried.
        assertTrue(cursor.isClosed)
        a.tap(R.id.btnSubmit)
        // No photo was kept, so submitting still asks for one.
        assertEquals("请添加现场图", toast())
    }

    @Test
    fun feedbackRefusesSpacesAndSendsText() {
        login()
        val a = open(AdviceActivity::class.java)
        a.type(R.id.etAdvice, "   ")
        a.tap(R.id.btnSubmit)
        // Advice made only of spaces is refused without a request.
        assertEquals("请填写建议", toast())
        a.findViewById<EditText>(R.id.etAdvice).setText("希望多些夜间车位")
        a.tap(R.id.btnSubmit)
        waitFor { toast() == "提交成功" }
        // Exactly one feedback, holding the typed text, reaches the server.
        assertEquals(listOf("希望多些夜间车位"), store { feedbacks.map { it.content } })
    }
}
