package me.pridafen.objects.article.helpers

import android.app.Activity
import android.view.View

/**
 * The given views are hidden in full screen and shown again on exit, together with the system
 * bars.
 */
class FullScreenHelper(private val context: Activity, vararg views: View){
    private val views = views

    fun enterFullScreen() {
        val decorView = context.window.decorView
        // Hide the status bar.
        hideSystemUi(decorView)
        views.forEach {
            // GONE rather than INVISIBLE, so the hidden views give up their space to the remaining
            // content.
            it.visibility = View.GONE
            it.invalidate()
        }
    }

    fun exitFullScreen() {
        val decorView = context.window.decorView
        // Show the status bar.
        showSystemUi(decorView)
        views.forEach {
            it.visibility = View.VISIBLE
            it.invalidate()
        }
    }

    // This snippet hides the system bars.
    private fun hideSystemUi(decorView: View) {
        // Set the sticky IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                // Bars swiped in by the user only show transiently.
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    // This snippet shows the system bars. It does this by removing all the flags
    // except for the stable layout flag.
    private fun showSystemUi(decorView: View) {
        // Assigning replaces the whole flag set, so every hide flag is cleared. LAYOUT_STABLE
        // stays so content insets don't jump when the bars come back.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
