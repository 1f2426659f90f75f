package me.pridafen

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (answers from the stand-ins arrive there). */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    do {
        // the looper's clock moves on too, so animations and delayed posts run
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    } while (System.currentTimeMillis() < deadline)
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

/** Scrolls a list to its end, then a finger's swipe up over it, lifted (the list settles and reports it is idle). */
fun swipeUp(list: androidx.recyclerview.widget.RecyclerView) {
    list.scrollToPosition(list.adapter!!.itemCount - 1)
    waitFor { true }
    val time = android.os.SystemClock.uptimeMillis()
    val x = list.width / 2f
    fun event(action: Int, y: Float, at: Long) = android.view.MotionEvent.obtain(time, time + at, action, x, y, 0).also { list.dispatchTouchEvent(it); it.recycle() }
    event(android.view.MotionEvent.ACTION_DOWN, list.height * 0.9f, 0)
    for (step in 1..10) event(android.view.MotionEvent.ACTION_MOVE, list.height * (0.9f - step * 0.08f), step * 10L)
    event(android.view.MotionEvent.ACTION_UP, list.height * 0.1f, 110)
}
