package com.dratelin.parking.home

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratelin.parking.AppTestBase
import com.dratelin.parking.component.adapter.base.BaseAdapter
import com.dratelin.parking.model.CityObj
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Small helpers for the home screens' tests. */
abstract class HomeTestBase : AppTestBase() {
    /**
     * Longitude comes before latitude. These are the centres the map uses when the fix lies
     * outside the city.
     */
    val hangzhou = CityObj(1, 330100, "杭州", 120.1551, 30.2741, 1, "")
    val ningbo = CityObj(2, 330200, "宁波", 121.544, 29.8683, 2, "")

    /** The newest activity started since the last look (Robolectric keeps one app-wide record), forgetting the rest. */
    fun lastStarted(a: Activity): Intent? = generateSequence { nextStarted(a) }.lastOrNull().also { shadowOf(a).clearNextStartedActivities() }

    /**
     * The simple class name of the newest started screen, or null if nothing was started.
     */
    fun next(a: Activity): String? = lastStarted(a)?.component?.className?.substringAfterLast('.')

    fun lastForResult(a: Activity): ShadowActivity.IntentForResult =
            generateSequence { shadowOf(a).nextStartedActivityForResult }.last().also { shadowOf(a).clearNextStartedActivities() }

    fun title(a: Activity, id: Int) = a.view<TextView>(id).text.toString()

    @Suppress("UNCHECKED_CAST")
    fun <T> items(rv: RecyclerView): List<T> {
        val a = rv.adapter as? BaseAdapter<T> ?: return emptyList()
        // mapNotNull drops rows without an item, such as a list footer.
        return (0 until a.itemCount).mapNotNull { a.getItem(it) }
    }

    /** The list in the drop-down menu's popup window (the newest window). */
    fun popupList(a: Activity): RecyclerView = findList(Shadow.extract<ShadowWindowManagerImpl>(a.windowManager).views.last())!!

    /**
     * Depth-first search; the first RecyclerView found wins.
     */
    private fun findList(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { findList(g.getChildAt(it)) }.firstOrNull() }

    /** Asserts that [caller] sent the user to login, logs in, and hands [caller] the login's OK. */
    fun loginAndReturn(caller: Activity) {
        val req = lastForResult(caller)
        assertEquals("LoginActivity", req.intent.component!!.className.substringAfterLast('.'))
        login()
        // The caller only needs RESULT_OK; no data is attached.
        shadowOf(caller).receiveResult(req.intent, Activity.RESULT_OK, null)
    }
}
