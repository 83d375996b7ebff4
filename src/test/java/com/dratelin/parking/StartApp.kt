package com.dratelin.parking

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dratelin.parking.component.activity.common.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (`mvn -q test -Dtest=StartApp`): does the host's part. It starts the API stand-in and the location
 * stand-in (AppTestBase), runs ParkingApp and the launcher, follows the screens it opens, then prints the visible texts of
 * the last one and writes its screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {
    @Test
    fun start() {
        var activity: android.app.Activity = start(SplashActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get()
        // Each screen may start the next one as it opens, so follow the chain until a screen
        // starts nothing; that last screen is where a user lands.
        while (true) {
            val next = nextStarted(activity) ?: break
            // setup() runs the activity through create, start and resume with the intent it was
            // started with, as the system would.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        }
        val root = activity.window.decorView
        // The texts arrive after asynchronous loads, so wait for more than five before printing
        // and drawing; otherwise mostly the empty layout would be captured.
        waitFor { texts(root).size > 5 }
        println("== ${activity.javaClass.simpleName}\n" + texts(root).filter { it.isNotBlank() }.joinToString("\n"))
        // The decor view was laid out by setup(), so the bitmap takes its size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
