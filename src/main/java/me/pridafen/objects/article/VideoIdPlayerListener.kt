/*
 * Starts the given video at 0 seconds once the player reports it is ready; a null id leaves the
 * player ready but idle.
 */
package me.pridafen.objects.article

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

class VideoIdPlayerListener(private val videoId: String?) : AbstractYouTubePlayerListener() {

    override fun onReady(youTubePlayer: YouTubePlayer) {
        super.onReady(youTubePlayer)
        videoId?.let { youTubePlayer.loadVideo(it, 0f) }
    }
}
