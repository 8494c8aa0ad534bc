/*
 * Shows a single stream in a fixed window over a full-screen background image, with a banner image
 * in the top-right corner, all built in code without a layout file. The stream URL comes from the
 * "url" intent extra and plays at once with no on-screen controls; onDestroy releases the player.
 */
package com.example.itv_galaxy

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

class PlayerActivity : AppCompatActivity() {
    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null

    @OptIn(UnstableApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ---------- ROOT ----------
        val root = FrameLayout(this)

        // ---------- FULL SCREEN BACKGROUND ----------
        val bg = ImageView(this)
        bg.setImageResource(R.drawable.lband1)
        bg.scaleType = ImageView.ScaleType.FIT_XY
        // Added first, so the player and banner draw over it.
        root.addView(bg, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        // ---------- PLAYER ----------
        playerView = PlayerView(this)
        playerView.useController = false

        // A fixed pixel box rather than dp: the video spans x 400 to 1900 and y 70 to 770 whatever
        // the screen density.
        val playerParams = FrameLayout.LayoutParams(
            1500, // width in pixels
            700    // height in pixels
        ).apply {
            leftMargin = 400
            topMargin = 70
        }

        root.addView(playerView, playerParams)
        // ---------- BANNER ----------
        val banner = ImageView(this)
        banner.setImageResource(R.drawable.banner)
        banner.scaleType = ImageView.ScaleType.FIT_CENTER

        // 250 × 120 pixels in the top-right corner, 20 pixels in from both edges, drawn over the
        // player because it is added later.
        val bannerParams = FrameLayout.LayoutParams(
            250,      // width in pixels
            120      // height in pixels
        ).apply {
            gravity = Gravity.TOP or Gravity.END
            topMargin = 20
            rightMargin = 20
        }

        root.addView(banner, bannerParams)
        // ---------- SET CONTENT ----------
        setContentView(root)

        // ---------- PLAYER INIT ----------
        player = ExoPlayer.Builder(this).build()
        playerView.player = player

        val url = intent.getStringExtra("url")
        // With no url extra the player is still created and attached but left without media.
        if (!url.isNullOrEmpty()) {
            player?.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            player?.prepare()
            player?.play()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }
}
