/*
 * Plays a YouTube video whose id is passed in the launching intent, inside a window that fades in
 * and out and has a close button. The player view's height is saved once it has been laid out,
 * either at once or on its first layout change. Leaving full screen then puts that height back
 * after switching to portrait. Entering full screen forces landscape and hands the rest to
 * FullScreenHelper, and back presses leave full screen before closing the activity.
 */
package me.pridafen.objects.article

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.transition.Fade
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import me.pridafen.R
import me.pridafen.objects.article.helpers.FullScreenHelper

class ActivityVideo : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key for the video id; if the extra is missing, the id is null and the
         * player loads nothing.
         */
        const val VIDEO_ID = "VIDEO_ID"
    }

    /**
     * Holds the player's height from its first layout; it stays 0 if full screen is exited before
     * any layout has happened.
     */
    private var youtubePlayerHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        val videoId = intent.extras?.getString(VIDEO_ID)

        // A height read before layout, or while a layout is pending, would be stale, so in that
        // case it is taken from the next layout pass.
        if (ViewCompat.isLaidOut(findViewById<YouTubePlayerView>(R.id.youtubePlayerView)) &&
                !findViewById<YouTubePlayerView>(R.id.youtubePlayerView).isLayoutRequested) {
            youtubePlayerHeight = findViewById<YouTubePlayerView>(R.id.youtubePlayerView).height
        } else {
            findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
                    .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // Removing the listener keeps only the first layout's height, so the
                            // later resize to full screen cannot overwrite it.
                            view.removeOnLayoutChangeListener(this)

                            youtubePlayerHeight = findViewById<YouTubePlayerView>(R.id.youtubePlayerView).height
                        }
                    })
        }

        val fade = Fade()
        window.enterTransition = fade
        window.exitTransition = fade

        findViewById<ImageButton>(R.id.videoCloseButton).setOnClickListener { onBackPressed() }

        // Attaches the player view to this activity's lifecycle, so it receives the same lifecycle
        // events as the activity.
        lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))
        findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
                .addYouTubePlayerListener(VideoIdPlayerListener(videoId))

        val fullScreenHelper = FullScreenHelper(this)

        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).addFullScreenListener(object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                fullScreenHelper.enterFullScreen()
            }

            override fun onYouTubePlayerExitFullScreen() {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<YouTubePlayerView>(R.id.youtubePlayerView).apply {
                    // Assigning layoutParams again, rather than only changing its height, makes
                    // the view lay itself out with the restored height.
                    layoutParams = layoutParams.apply {
                        height = youtubePlayerHeight
                    }
                }
                fullScreenHelper.exitFullScreen()
            }
        })
    }

    /** В полноэкранном режиме нажатие "Назад" только выходит из него */
    override fun onBackPressed() {
        if (findViewById<YouTubePlayerView>(R.id.youtubePlayerView).isFullScreen())
            findViewById<YouTubePlayerView>(R.id.youtubePlayerView).exitFullScreen()
        else
            super.onBackPressed()
    }
}
