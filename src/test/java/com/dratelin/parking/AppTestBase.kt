package com.dratelin.parking

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View.MeasureSpec
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import apistub.ApiServer
import com.amap.api.location.AMapLocationClient
import com.sun.net.httpserver.HttpServer
import com.dratelin.parking.model.DtUser
import com.dratelin.parking.model.User
import com.dratelin.parking.network.config.ApiConfig
import com.dratelin.parking.network.service.IModelComplete
import com.dratelin.parking.util.JsonUtil
import com.dratelin.parking.util.ShareprefUtils
import com.dratelin.parking.util.UserUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

/** Runs the app against a fresh API stand-in on loopback, located in 杭州 (the seed's first city). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * A fresh stub per test, so no stored state carries over between tests.
     */
    lateinit var server: ApiServer
    /**
     * Servers made by bareServer; all are stopped after each test.
     */
    private val bare = mutableListOf<HttpServer>()

    @Before
    fun startServer() {
        server = ApiServer.start()
        // The port changes each run, so both URLs are set before any screen is opened.
        ApiConfig.Server.BASE_URL = server.baseUrl()
        ApiConfig.Server.UPLOAD_URL = server.uploadUrl()
        // Cleared in stopServer so later tests see no fixed location.
        AMapLocationClient.setMockLocation(30.2741, 120.1551, "杭州市", "文三路", "90号")
    }

    @After
    fun stopServer() {
        server.stop()
        // stop(0) closes at once, without waiting for open exchanges.
        bare.forEach { it.stop(0) }
        AMapLocationClient.clearMockLocation()
    }

    /** Idles the main looper until [done] holds: network answers arrive on io threads first. */
    fun waitFor(done: () -> Boolean) {
        // A 10 s limit, so a missing answer fails with "timed out" instead of hanging.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Idles before checking, so a condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** A server on loopback that answers [body] to every request, noting each path in [hits]; its /v1/ address. */
    fun bareServer(body: String, hits: MutableList<String>): String {
        // Port 0 picks a free port; the real one is read back from s.address.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val bytes = body.toByteArray()
            // Sized from the bytes, not the characters, so a non-ASCII body gets the right length.
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
            hits.add(ex.requestURI.path)
        }
        bare.add(s.apply { start() })
        // With this as the base URL, paths noted in hits start with /v1/.
        return "http://127.0.0.1:${s.address.port}/v1/"
    }

    /** Idles the main looper for [ms] of real time, so answers still on their way arrive. */
    fun settle(ms: Long = 300) {
        // Unlike waitFor there is no condition; this always takes the full time.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Logs in through the app's own User model and stores the user as LoginActivity does. */
    fun login(phone: String = "13800138000", pwd: String = "123456") {
        var user: DtUser? = null
        User(phone, pwd).login(object : IModelComplete<DtUser> {
            override fun onComplete(data: DtUser?) { user = data }
            override fun onError(e: Throwable) = throw e
        })
        // The login answer arrives on another thread; the main looper is idled until it does.
        waitFor { user != null }
        // Same "user" key that AccountActivity reads.
        ShareprefUtils.saveString(ParkingApp.context(), "user", JsonUtil.toJson(user))
        UserUtil.saveToken(user!!.token)
    }

    /**
     * setup() takes the screen through create, start and resume to a visible state.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
            Robolectric.buildActivity(cls, intent).setup()

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = start(cls, intent).get()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The text of the app's shared toast (a custom view, so ShadowToast keeps no text of its own). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.textView)?.text?.toString()

    /** Types into a plain EditText or into the inner input of a TagEditTextView. */
    fun Activity.type(id: Int, text: String) {
        val v = findViewById<View>(id)
        (v as? EditText ?: v.findViewById<EditText>(R.id.editInput)).setText(text)
    }

    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Answers the album request [activity] just made (ACTION_GET_CONTENT) with a file: Uri of [bytes]; returns its request code. */
    fun answerAlbum(activity: Activity, bytes: ByteArray): Int {
        val req = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        // The file is removed when the test JVM exits.
        val file = File.createTempFile("pick", ".png").apply { writeBytes(bytes); deleteOnExit() }
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return req.requestCode
    }

    /** Drags the latest wheel dialog [rows] rows up (rows are 40dp), slowly so it does not fling, and taps its OK. */
    fun dragWheel(rows: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<View>(R.id.wvWheel)
        // Matches LoopView's 40dp rows, e.g. 2 rows at density 1.5 is 120 px.
        val dy = rows * 40 * wheel.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            // The second move and the up stay where the first move ended, a second apart, so the
            // release speed is near zero and the wheel settles instead of flinging.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000L, action, 100f, if (i == 0) 300f else 300f - dy, 0))
        dialog.findViewById<View>(R.id.tvOk).performClick()
    }

    /** Taps row [pos] of a list as a finger does: down, then up on the row (half a second after anything before). */
    fun tapRow(rv: RecyclerView, pos: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Lays the window out at 480 x 1600 when the list has not been laid out yet or the row is
        // not on screen.
        if (rv.isLayoutRequested || rv.layoutManager!!.findViewByPosition(pos) == null) {
            val root = rv.rootView
            root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY))
            root.layout(0, 0, 480, 1600)
        }
        val row = rv.layoutManager!!.findViewByPosition(pos)!!
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Up 20 ms after down, a short press rather than a long one.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every visible text of a view tree, in order. */
    fun texts(v: View): List<String> = when {
        // INVISIBLE and GONE subtrees are skipped; EditTexts and buttons count as TextViews.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)
}
