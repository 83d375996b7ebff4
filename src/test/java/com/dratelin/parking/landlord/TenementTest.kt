/*
 * Exercises the landlord parking-space screen against the server. A user without a lot gets the
 * apply page, and the default user, who owns lot 5, gets the applied and rent-time tabs. Each test
 * logs in, opens TenementActivity and waits for the wanted fragment's view through page, then
 * types, picks album photos and taps, waiting on toasts. Results are then read from server.store
 * while holding its lock, as every read of it here does. One test swaps RxJava's io scheduler for
 * a queue that the test drains by hand, and resets the plugins afterwards.
 */
package com.dratelin.parking.landlord

import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.amap.api.location.AMapLocationClient
import com.dratelin.parking.AppTestBase
import com.dratelin.parking.R
import com.dratelin.parking.component.activity.person.TenementActivity
import com.dratelin.parking.component.fragment.person.TenementAppliedPageFragment
import com.dratelin.parking.component.fragment.person.TenementRentTimeManagePageFragment
import com.dratelin.parking.component.fragment.person.TenementToApplyPageFragment
import com.dratelin.parking.component.view.common.TagEditTextView
import com.dratelin.parking.component.view.common.TagTextToggleButtonView
import com.dratelin.parking.component.view.common.TagTextView
import com.dratelin.parking.component.view.common.TagWithTextAndArrowView
import com.dratelin.parking.component.view.common.ToggleButton
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

class TenementTest : AppTestBase() {
    /**
     * Set by each test before page or pick is used, since both read it.
     */
    private lateinit var act: TenementActivity

    private inline fun <reified F : Fragment> page(): View {
        // Waits until a fragment of type F exists and has inflated its view; page then returns the
        // first F found.
        waitFor { act.supportFragmentManager.fragments.any { it is F && it.view != null } }
        return act.supportFragmentManager.fragments.first { it is F }.view!!
    }

    /**
     * Sets text on the EditText nested inside the TagEditTextView with this id.
     */
    private fun View.type(id: Int, text: String) =
            findViewById<TagEditTextView>(id).findViewById<EditText>(R.id.editInput).setText(text)

    private fun View.right(id: Int) = findViewById<TagWithTextAndArrowView>(id).getRightText()
    private fun View.shown(id: Int) = findViewById<TagTextView>(id).getText()

    /** Taps [id], then waits for a toast [text] (cleared first so a repeated toast counts). */
    private fun View.tapFor(id: Int, text: String) {
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        waitFor { toast() == text }
    }

    /** Taps a photo slot and answers the album with [bytes]. */
    private fun View.pick(id: Int, bytes: ByteArray) {
        findViewById<ImageView>(id).performClick()
        answerAlbum(act, bytes)
    }

    /** Drags a toggle's knob from x 0 through [xs] (in dp) and lets go. */
    private fun ToggleButton.drag(vararg xs: Float) {
        // Positions are given in dp and multiplied by density, so at density 2 a step of 30
        // becomes 60 pixels.
        val d = resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        // All three events share y 10 and down time t; only x changes along the drag.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 10f, 0))
        xs.forEach { dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, it * d, 10f, 0)) }
        // Lets go at the last x given, so the knob ends at the final step.
        dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, xs.last() * d, 10f, 0))
    }

    /**
     * Upload URLs are the server host plus a path, and that path is the key in the store's uploads
     * map.
     */
    private fun imgOf(url: String) = synchronized(server.store) { server.store.uploads[url.substringAfter(server.host())] }

    @Test
    fun userWithNoLotAppliesWithCommunityFromTheWheelAndTwoPhotos() {
        login("13900139000", "654321")
        act = open(TenementActivity::class.java)
        val v = page<TenementToApplyPageFragment>()
        // The tab bar stays hidden for a user who has no lot yet.
        assertEquals(View.GONE, act.findViewById<View>(R.id.tlTab).visibility)
        // The community name and the address arrive asynchronously, so they are waited for.
        waitFor { v.right(R.id.ttaCellName) == "西溪花园" }
        assertEquals("文三路90号", v.findViewById<TagEditTextView>(R.id.editParkingSpaceLoc).getText())
        assertEquals("建议价格 5元/小时", v.shown(R.id.ttAdviceFee))

        v.findViewById<View>(R.id.tvCheckParkingSpaceSamplePic).performClick()
        val sample = ShadowAlertDialog.getLatestAlertDialog()
        // The sample dialog must show the pic_parking drawable, checked by the resource id it was
        // created from.
        assertEquals(R.mipmap.pic_parking, shadowOf(sample.findViewById<ImageView>(R.id.tvPic).drawable).createdFromResId)
        sample.findViewById<View>(R.id.tvKnown).performClick()
        assertTrue(!sample.isShowing)

        v.findViewById<View>(R.id.ttaCellName).performClick()
        // Choosing another community from the wheel also reloads the advice fee; this one has
        // none, so the no-advice text shows.
        dragWheel(2)
        assertEquals("滨江星光苑", v.right(R.id.ttaCellName))
        assertEquals("当前小区暂无建议价格", v.shown(R.id.ttAdviceFee))

        v.type(R.id.editParkingSpaceNum, "A-101")
        v.type(R.id.editParkingSpacePos, "地下一层A区")
        v.type(R.id.editParkingSpaceBuildNum, "7幢")
        v.type(R.id.editParkingSpaceSetFee, "12")
        v.type(R.id.editName, "李四")
        v.type(R.id.editPhoneNum, "13900139000")
        v.pick(R.id.ivAddParkingSpacePic, byteArrayOf(1, 2, 3))
        v.pick(R.id.ivAddCellGagePic, byteArrayOf(4, 5))
        v.tapFor(R.id.btnToApply, "提交申请成功")

        // Exactly one lot must now belong to the user, holding every typed field, a pending audit
        // status and the bytes of both picked photos.
        synchronized(server.store) {
            val lot = server.store.lotsOf(server.store.user("13900139000").userId).single()
            assertEquals(listOf("滨江星光苑", "文三路90号", "A-101", "地下一层A区", "7幢", "李四", "审核中"),
                    listOf(lot.name, lot.detailAddress, lot.parkingLotNo, lot.communityPosition, lot.buildingNo, lot.realName, lot.auditStatusDescription))
            assertEquals(12, lot.hourlyAmount)
            assertEquals(330100, lot.cityId)
            // Longitude is compared as a float within 0.0001.
            assertEquals(120.211f, lot.longitude, 1e-4f)
            assertArrayEquals(byteArrayOf(1, 2, 3), imgOf(lot.parkingLotImgUrl))
            assertArrayEquals(byteArrayOf(4, 5), imgOf(lot.quartersImgUrl))
        }
    }

    @Test
    fun withNoCommunityNearbyTheApplyPageAsksForOne() {
        // With no communities in the store, the nearby lookup finds nothing.
        synchronized(server.store) { server.store.communities.clear() }
        login("13900139000", "654321")
        act = open(TenementActivity::class.java)
        val v = page<TenementToApplyPageFragment>()
        waitFor { v.shown(R.id.ttAdviceFee) == "当前小区暂无建议价格" }
        assertEquals("请选择所在小区", v.right(R.id.ttaCellName))
        // With none found, tapping the community row gives the wait toast instead of a picker.
        v.tapFor(R.id.ttaCellName, "正在获取附近小区信息，请稍等")
    }

    @Test
    fun leavingTheApplyPageBeforeTheLocationFixIsQuiet() {
        login("13900139000", "654321")
        val errors = CopyOnWriteArrayList<Throwable>()
        // io work runs one task at a time when the test lets it, so the screen is left after the page asks for a fix
        val io = LinkedBlockingQueue<Runnable>()
        // Errors that RxJava cannot deliver, such as one arriving after its subscriber is gone,
        // land in this list instead of being thrown.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { io.add(it) } }
        try {
            val screen = start(TenementActivity::class.java)
            act = screen.get()
            waitFor {
                val shown = act.supportFragmentManager.fragments.any { it is TenementToApplyPageFragment && it.view != null }
                // While the page is not up, one queued io task runs per check, so work advances
                // one task at a time and stops as soon as the page shows.
                if (!shown) io.poll()?.run()
                shown
            }
            // The screen is torn down first and the remaining io work runs afterwards, so any
            // reply lands after the page is gone.
            screen.pause().stop().destroy()
            while (io.isNotEmpty()) io.poll()?.run()
            settle()
            // Passing means nothing reached the error handler from work that finished late.
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Restores the default schedulers and error handler so later tests are unaffected.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun applyChecksItsFieldsInOrderAndNeedsBothPhotos() {
        login("13900139000", "654321")
        // Without a mock location the location lookup fails, so the location field stays empty and
        // a failure toast shows.
        AMapLocationClient.clearMockLocation()
        act = open(TenementActivity::class.java)
        var v = page<TenementToApplyPageFragment>()
        waitFor { toast() == "获取当前位置失败，请手动输入车位位置" }
        assertEquals("", v.findViewById<TagEditTextView>(R.id.editParkingSpaceLoc).getText())
        v.tapFor(R.id.ttaCellName, "正在获取附近小区信息，请稍等")
        // With no community chosen, apply refuses on the community name before checking any other
        // field.
        v.tapFor(R.id.btnToApply, "小区名称不能为空")

        AMapLocationClient.setMockLocation(30.2741, 120.1551, "杭州市", "文三路", "90号")
        // Reopened with a mock location so the community loads and the checks after it can be
        // reached.
        act = open(TenementActivity::class.java)
        v = page<TenementToApplyPageFragment>()
        waitFor { v.right(R.id.ttaCellName) == "西溪花园" }
        // The location field is cleared so that its check is met later in the order, after the
        // price checks.
        v.type(R.id.editParkingSpaceLoc, "")
        v.tapFor(R.id.btnToApply, "车位编号不能为空")
        // each value typed in turn, then the refusal the next tap gives: 12 and 0 pass the price checks
        for ((id, text, refusal) in listOf(
                Triple(R.id.editParkingSpaceNum, "A-101", "大致位置不能为空"),
                Triple(R.id.editParkingSpacePos, "地面", "楼幢号码不能为空"),
                Triple(R.id.editParkingSpaceBuildNum, "7幢", "请设定价格"),
                Triple(R.id.editParkingSpaceSetFee, "12.5", "请输入数字价格"),
                Triple(R.id.editParkingSpaceSetFee, "abc", "请输入数字价格"),
                Triple(R.id.editParkingSpaceSetFee, "-3", "价格不能为负数"),
                Triple(R.id.editParkingSpaceSetFee, "12", "车位位置不能为空"),
                Triple(R.id.editParkingSpaceSetFee, "0", "车位位置不能为空"),
                Triple(R.id.editParkingSpaceLoc, "文三路90号", "您的姓名不能为空"),
                Triple(R.id.editName, "李四", "联系电话不能为空"),
                Triple(R.id.editPhoneNum, "13900139000", "请选择车位拍照图"))) {
            v.type(id, text)
            v.tapFor(R.id.btnToApply, refusal)
        }
        v.pick(R.id.ivAddParkingSpacePic, byteArrayOf(1))
        // One photo alone is refused with the second photo's toast.
        v.tapFor(R.id.btnToApply, "请选择小区门口图")
        // Nothing is uploaded until both photos pass the check.
        synchronized(server.store) { assertTrue(server.store.uploads.isEmpty()) }
        v.pick(R.id.ivAddCellGagePic, byteArrayOf(2))
        v.tapFor(R.id.btnToApply, "提交申请成功")
        synchronized(server.store) {
            // The last fee typed in the loop was 0, and it is stored as 0.
            assertEquals(0, server.store.lotsOf(server.store.user("13900139000").userId).single().hourlyAmount)
        }
    }

    @Test
    fun appliedPageResubmitsWithStoredPicturesOrUploadsNewOnesFirst() {
        // Lot 5's pictures are set to URLs under the server host, so unchanged pictures can be
        // recognised after a resubmit.
        val old = listOf(server.host() + "/file/img/p5.jpg", server.host() + "/file/img/q5.jpg")
        synchronized(server.store) { server.store.lot(5).apply { parkingLotImgUrl = old[0]; quartersImgUrl = old[1] } }
        login()
        act = open(TenementActivity::class.java)
        // The default login owns lot 5, so the applied page shows instead of the apply page.
        val v = page<TenementAppliedPageFragment>()
        val tabs = act.findViewById<TabLayout>(R.id.tlTab)
        assertEquals(listOf("已申请", "租赁时间管理"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("审核通过", v.shown(R.id.ttState))
        assertEquals("B-012", v.findViewById<TagEditTextView>(R.id.editParkingSpaceNum).getText())
        assertEquals("5", v.findViewById<TagEditTextView>(R.id.editParkingSpaceSetFee).getText())
        // The advice fee is loaded separately, so it is waited for.
        waitFor { v.shown(R.id.ttAdviceFee) == "建议价格 5元/小时" }

        v.type(R.id.editParkingSpaceNum, "B-013")
        v.type(R.id.editParkingSpaceSetFee, "8")
        v.tapFor(R.id.btnToModify, "修改成功")
        synchronized(server.store) {
            val lot = server.store.lot(5)
            // With no new pictures the stored URLs are sent back unchanged, and the edit puts the
            // lot back under review.
            assertEquals(listOf("B-013", "审核中", old[0], old[1]), listOf(lot.parkingLotNo, lot.auditStatusDescription, lot.parkingLotImgUrl, lot.quartersImgUrl))
            assertEquals(8, lot.hourlyAmount)
        }

        v.pick(R.id.ivCellGagePic, byteArrayOf(7, 7))
        v.tapFor(R.id.btnToModify, "修改成功")
        synchronized(server.store) {
            assertEquals(old[0], server.store.lot(5).parkingLotImgUrl)
            // Only the replaced gate picture is uploaded; the parking picture keeps its old URL.
            assertArrayEquals(byteArrayOf(7, 7), imgOf(server.store.lot(5).quartersImgUrl))
        }

        v.pick(R.id.ivParkingSpacePic, byteArrayOf(9))
        v.tapFor(R.id.btnToModify, "修改成功")
        synchronized(server.store) {
            // Replacing the other picture later keeps the gate picture that was uploaded in the
            // step before.
            assertArrayEquals(byteArrayOf(9), imgOf(server.store.lot(5).parkingLotImgUrl))
            assertArrayEquals(byteArrayOf(7, 7), imgOf(server.store.lot(5).quartersImgUrl))
        }
    }

    @Test
    fun rentTimePageShowsTheScheduleAndSavesSevenDaysWithTheChosenHours() {
        synchronized(server.store) {
            // Lot 5 gets 08:00 to 20:00 every day, open for days 1 to 5 only.
            server.store.rents.filter { it.parkingId == 5 }.forEach { it.startTime = "08:00"; it.endTime = "20:00"; it.isOpen = it.dayOfWeek < 6 }
            // a closed Sunday without hours keeps the hours of the days before it
            server.store.rents.first { it.parkingId == 5 && it.dayOfWeek == 7 }.apply { startTime = null; endTime = null }
        }
        login()
        act = open(TenementActivity::class.java)
        val v = page<TenementRentTimeManagePageFragment>()
        waitFor { v.right(R.id.twtaaStartTime) == "08:00" }
        assertEquals("20:00", v.right(R.id.twtaaEndTime))
        val days = listOf(R.id.btnToggleMon, R.id.btnToggleTue, R.id.btnToggleWed, R.id.btnToggleThu, R.id.btnToggleFri, R.id.btnToggleSat, R.id.btnToggleSun)
                .map { v.findViewById<TagTextToggleButtonView>(it) }
        assertEquals(listOf(true, true, true, true, true, false, false), days.map { it.getBtnStatus() })

        // Plain clicks flip Monday off and Sunday on.
        days[0].findViewById<ToggleButton>(R.id.btnToggle).performClick()
        days[6].findViewById<ToggleButton>(R.id.btnToggle).performClick()
        // Saturday's knob dragged in short steps stays short of the middle; one long drag past it turns the day on
        val saturday = days[5].findViewById<ToggleButton>(R.id.btnToggle)
        saturday.drag(6f, 12f, 18f)
        assertFalse(days[5].getBtnStatus())
        saturday.drag(30f)
        assertTrue(days[5].getBtnStatus())
        v.findViewById<View>(R.id.twtaaStartTime).performClick()
        // Dragging the wheel with 9 and then 18 yields 09:00 and 18:00, as checked below.
        dragWheel(9)
        v.findViewById<View>(R.id.twtaaEndTime).performClick()
        dragWheel(18)
        assertEquals(listOf("09:00", "18:00"), listOf(v.right(R.id.twtaaStartTime), v.right(R.id.twtaaEndTime)))
        v.tapFor(R.id.btnToModify, "修改成功")

        synchronized(server.store) {
            val week = server.store.rents.filter { it.parkingId == 5 }.sortedBy { it.dayOfWeek }
            assertEquals((1..7).toList(), week.map { it.dayOfWeek })
            // In the saved week Monday is off and the rest are on, with Saturday turned on by the
            // drag and Sunday by the click.
            assertEquals(listOf(false, true, true, true, true, true, true), week.map { it.isOpen })
            // Every day gets the new hours, the closed Monday too.
            assertTrue(week.all { it.startTime == "09:00" && it.endTime == "18:00" })
        }
    }
}
