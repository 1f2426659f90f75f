package me.pridafen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.viewpager.widget.ViewPager
import me.pridafen.activities.main.MainActivity
import me.pridafen.services.MyApplication
import me.pridafen.stubs.StubServers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start in its host here (not a test; left out of the test run): starts the stand-in
 * servers, launches the manifest's launcher activity, lets it settle, prints what the screen shows
 * and saves a screenshot to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        // Started before the activity is built, so calls made while it starts up reach
        // StubServers. The finally block stops them even when a step throws.
        StubServers.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            println("Push id: " + MyApplication.instance.oneSignalToken)
            show(activity)
            // A first run shows the onboarding: page to its end and tap its button, as a new user does.
            activity.findViewById<ViewPager>(R.id.onboardingViewPager)?.let { pager ->
                pager.currentItem = 3
                show(activity)
                activity.findViewById<View>(R.id.onboardingOkButton).performClick()
                show(activity)
            }
            val root = activity.window.decorView.rootView
            // Same 480×800 size that show() lays the root out at, so the drawing covers the whole
            // bitmap.
            val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/start.png").absoluteFile
            // Creates target/screenshots on a first run. Its false result when the folder already
            // exists is ignored.
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $file")
        } finally {
            StubServers.stop()
        }
    }

    private fun show(activity: MainActivity) {
        // The condition only checks wall time, so this always waits the full 5 seconds while
        // running the looper. Slow answers and animations land before the screen is printed.
        val settle = System.currentTimeMillis() + 5_000
        waitFor("the screen to settle") { System.currentTimeMillis() > settle }
        val root = activity.window.decorView.rootView
        // Lays the root out at exactly 480×800 with no real display, so the printed texts match
        // the screenshot's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        // Throws if the navigation graph has no current destination yet.
        println("Screen: " + activity.resources.getResourceEntryName(activity.navController.currentDestination!!.id))
        textsOf(root).filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
