package me.pridafen

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (answers from the stand-ins arrive there). */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        // the looper's clock moves on too, so animations and delayed posts run
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        Thread.sleep(10)
    }
    assertTrue("timed out waiting for $what", condition())
}

/** Taps the nearest clickable view around the first view showing the text, as a finger would. */
fun tapText(root: android.view.View, text: String) {
    val found = ArrayList<android.view.View>()
    root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
    var view: android.view.View? = found.firstOrNull { it.isShown && (it as? android.widget.TextView)?.text?.toString() == text }
        ?: throw AssertionError("no \"$text\" on screen")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? android.view.View
    view!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
