package me.pridafen.extensions

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Slides the view up by its height: into place from below when it ends visible, else out of
 * place above it. It has the `from` visibility while it moves and `to` at the end.
 */
fun View.slideUp(duration: Int, from: Int = View.VISIBLE, to: Int = View.VISIBLE) {
    // A view 200 px tall moving in starts at translationY 200 and ends at 0.
    if (to == View.VISIBLE) slide(duration, from, to, height.toFloat(), 0f, true)
    else slide(duration, from, to, 0f, -height.toFloat(), true)
}

/**
 * Slides the view down by its height: into place from above when it ends visible, else out of
 * place below it. With `reset` the view is put back in place once it has moved out.
 */
fun View.slideDown(duration: Int, from: Int = View.VISIBLE, to: Int = View.GONE, reset: Boolean = true) {
    // Coming in, the view is always visible while it moves, whatever from says.
    if (to == View.VISIBLE) slide(duration, View.VISIBLE, to, -height.toFloat(), 0f, reset)
    else slide(duration, from, to, 0f, height.toFloat(), reset)
}

private fun View.slide(duration: Int, from: Int, to: Int, startY: Float, endY: Float, reset: Boolean) {
    // Cancelling first keeps a slide still running from applying its end visibility and reset
    // after this one starts.
    animate().cancel()
    visibility = from
    translationY = startY
    animate().translationY(endY).setDuration(duration.toLong()).withEndAction {
        // Runs only when the slide ends normally, not when a later slide cancels it.
        visibility = to
        if (reset) translationY = 0f
    }.start()
}
