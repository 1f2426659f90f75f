package me.pridafen

import android.content.Intent
import android.os.Looper
import me.pridafen.activities.main.MainActivity
import me.pridafen.services.MyApplication
import me.pridafen.services.SharedPreferences
import me.pridafen.stubs.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A test of the app against the stand-in servers, which run while its class runs. */
abstract class StandInsTest {
    companion object {
        /**
         * Servers run once per test class, not per test, so state such as failStatus carries
         * across the tests of a class.
         */
        @BeforeClass @JvmStatic fun startStandIns() = StubServers.start()
        @AfterClass @JvmStatic fun stopStandIns() = StubServers.stop()
    }

    lateinit var activity: MainActivity

    /** Starts the app as a returning user; with a token the stand-in knows, signed in from it as stored. */
    fun launch(token: String = "", intent: Intent? = null): MainActivity {
        SharedPreferences.didSeeOnboarding = true
        SharedPreferences.accessToken = token
        activity = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
        // Waits only for a token the stub API holds. Any other token returns at once, signed out.
        if (token in StubServers.api.tokens) waitFor("the stored sign-in") { MyApplication.instance.user != null }
        return activity
    }

    /**
     * Throws if the navigation graph has no current destination yet.
     */
    fun destination() = activity.navController.currentDestination!!.id
}

/** Runs the main looper until the condition holds (answers from the stand-ins arrive there). */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    // 10 seconds of wall time, however far the looper's clock moves.
    val deadline = System.currentTimeMillis() + 10_000
    do {
        // the looper's clock moves on too, so animations and delayed posts run
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        // Checked after each idle, so even waitFor { true } runs the looper for 10 ms. The tests
        // use that to let queued work run.
        if (condition()) return
        // Gives background threads time to post their answers to the main looper.
        Thread.sleep(10)
    } while (System.currentTimeMillis() < deadline)
    // One last check after the deadline, failing with the name of what was awaited.
    assertTrue("timed out waiting for $what", condition())
}

/** Taps the nearest clickable view around the first view showing the text, as a finger would. */
fun tapText(root: android.view.View, text: String) {
    val found = ArrayList<android.view.View>()
    root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
    // findViewsWithText matches any text containing the string, ignoring case. This keeps only a
    // shown TextView whose full text is equal.
    var view: android.view.View? = found.firstOrNull { it.isShown && (it as? android.widget.TextView)?.text?.toString() == text }
        ?: throw AssertionError("no \"$text\" on screen")
    // Climbs to the first ancestor with a click listener, e.g. a row holding the text. If there is
    // none, view ends null and the !! throws.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? android.view.View
    view!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Scrolls a list to its end, then a finger's swipe up over it, lifted (the list settles and reports it is idle). */
fun swipeUp(list: androidx.recyclerview.widget.RecyclerView) {
    // An empty adapter gives position -1.
    list.scrollToPosition(list.adapter!!.itemCount - 1)
    waitFor { true }
    val time = android.os.SystemClock.uptimeMillis()
    val x = list.width / 2f
    // All events share one down time, and each is recycled once dispatched.
    fun event(action: Int, y: Float, at: Long) = android.view.MotionEvent.obtain(time, time + at, action, x, y, 0).also { list.dispatchTouchEvent(it); it.recycle() }
    event(android.view.MotionEvent.ACTION_DOWN, list.height * 0.9f, 0)
    // Ten moves 10 ms apart, 0.08 of the height each, from 0.9 down to 0.1 of the height. The lift
    // comes at 110 ms.
    for (step in 1..10) event(android.view.MotionEvent.ACTION_MOVE, list.height * (0.9f - step * 0.08f), step * 10L)
    event(android.view.MotionEvent.ACTION_UP, list.height * 0.1f, 110)
}
