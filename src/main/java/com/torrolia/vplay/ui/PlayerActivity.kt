/*
 * Plays one stream with ExoPlayer, taking its title and URL from the intent extras MainActivity
 * sets. The player lives only between onStart and onStop: it is built and started when the screen
 * becomes visible and released when it is hidden, so coming back rebuilds it from scratch.
 */
package com.torrolia.vplay.ui

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.torrolia.vplay.R

class PlayerActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_player)
        playerView = findViewById(R.id.playerView)
        findViewById<TextView>(R.id.channelTitle).text = intent.getStringExtra(EXTRA_NAME) ?: "Vplay"
    }

    override fun onStart() {
        super.onStart()
        initializePlayer()
    }

    private fun initializePlayer() {
        // Stops a second onStart without an onStop from creating a second player, and a missing
        // URL leaves the screen without playback.
        if (player != null) return
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        player = ExoPlayer.Builder(this).build().also { exoPlayer ->
            playerView.player = exoPlayer
            exoPlayer.setMediaItem(MediaItem.fromUri(url))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }

    override fun onStop() {
        playerView.player = null
        player?.release()
        player = null
        super.onStop()
    }

    companion object {
        const val EXTRA_NAME = "channel_name"
        const val EXTRA_URL = "channel_url"
    }
}
