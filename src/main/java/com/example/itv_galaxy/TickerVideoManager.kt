/*
 * Plays a list of raw-resource videos in a strip pinned to the bottom of a root frame layout,
 * either one clip on demand or as a timed sequence. runSequence calls onShrink and, 100 ms later,
 * starts runStep. Each step lazily builds the view and a muted player, shows its clip for stepMs,
 * then hides it for gapMs before posting the next index. Past the last index, cancelSequence tears
 * everything down and, 300 ms later, onExpand and onAllComplete run. All timing goes through the
 * shared uiSyncHandler.
 */
package com.example.itv_galaxy

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

class TickerVideoManager(
    private val context: Context,
    private val rootView: FrameLayout,
    private val uiSyncHandler: Handler,
    private val onShrink: () -> Unit,
    private val onExpand: () -> Unit,
    private val tickerImageHeightDp: Int = 40
) {
    /**
     * With one entry a sequence is one step, so with stepMs 5000 and gapMs 1000 onAllComplete
     * fires about 100 + 5000 + 1000 + 300 = 6400 ms after runSequence.
     */
    private val videoResources = listOf(
        R.raw.ticker11,
    )

    private var exoPlayer: ExoPlayer? = null
    private var currentPlayerView: PlayerView? = null
    /**
     * Read only when the view is first inflated, so changing it later does not move an existing
     * strip.
     */
    private var TV_SAFE_MARGIN_DP = 0

    init {
        rootView.z = 10f
        rootView.bringToFront()
    }

    private fun dpToPx(dp: Int) = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * index must lie within videoResources, otherwise loadVideo throws IndexOutOfBoundsException.
     */
    fun showTicker(index: Int = 0) {
        setupPlayerViewIfNeeded()
        loadVideo(index)
    }

    fun runSequence(stepMs: Long, gapMs: Long, onAllComplete: () -> Unit) {
        // An empty list completes at once, without calling onShrink or onExpand.
        if (videoResources.isEmpty()) return onAllComplete()
        Log.d("TickerVideo", "Starting sequence with ${videoResources.size} videos")
        onShrink()
        uiSyncHandler.postDelayed({ runStep(stepMs, gapMs, 0, onAllComplete) }, 100)
    }

    fun cancelSequence() {
        // Clears every pending callback on the handler, including ones posted by other code that
        // shares it, so any running sequence stops.
        uiSyncHandler.removeCallbacksAndMessages(null)
        exoPlayer?.release()
        // Nulling both fields makes the next setupPlayerViewIfNeeded build a fresh view and
        // player.
        exoPlayer = null
        currentPlayerView?.let { rootView.removeView(it) }
        currentPlayerView = null
    }

    @OptIn(UnstableApi::class)
    private fun setupPlayerViewIfNeeded() {
        // The view and the player are checked separately, so either can be rebuilt while the other
        // is reused.
        if (currentPlayerView == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.ticker_player_view, rootView, false) as PlayerView
            currentPlayerView = view
            
            view.apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(tickerImageHeightDp)
                ).apply {
                    gravity = Gravity.BOTTOM
                    bottomMargin = dpToPx(TV_SAFE_MARGIN_DP)
                }
                useController = false
                // Stretch the video to fill the ticker area
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                // Raised elevation plus bringChildToFront keep the strip drawn above sibling
                // views.
                elevation = 100f
                translationZ = 100f
            }
            rootView.addView(view)
            rootView.bringChildToFront(view)
        }

        if (exoPlayer == null) {
            exoPlayer = ExoPlayer.Builder(context).build().apply {
                volume = 0f
                addListener(object : Player.Listener {
                    override fun onPlayerError(error: PlaybackException) {
                        Log.e("TickerVideo", "Playback error: ${error.message}")
                    }
                })
            }
            // The player is bound to the view only when the player is created.
            currentPlayerView?.player = exoPlayer
        }
    }

    private fun loadVideo(index: Int) {
        currentPlayerView?.visibility = View.VISIBLE
        val uri = Uri.parse("android.resource://${context.packageName}/${videoResources[index]}")
        Log.d("TickerVideo", "Loading ticker${index + 1} from 0 sec")
        exoPlayer?.apply {
            setMediaItem(MediaItem.fromUri(uri))
            // Looping keeps the strip filled for the whole stepMs even when the clip is shorter.
            repeatMode = Player.REPEAT_MODE_ONE
            seekTo(0)
            prepare()
            playWhenReady = true
        }
    }

    /**
     * Steps chain through handler posts rather than direct recursion, so the call stack does not
     * grow.
     */
    private fun runStep(stepMs: Long, gapMs: Long, index: Int, onAllComplete: () -> Unit) {
        if (index >= videoResources.size) {
            cancelSequence()
            uiSyncHandler.postDelayed({ 
                onExpand() 
                onAllComplete()
            }, 300)
            return
        }
        setupPlayerViewIfNeeded()
        loadVideo(index)

        uiSyncHandler.postDelayed({
            // The view and player are hidden and stopped but kept, so the next step reuses them.
            currentPlayerView?.visibility = View.GONE
            exoPlayer?.stop()
            // LOG FOR GAP TIMING
            Log.d("TickerVideo", "Gap started (${gapMs}ms) after ticker${index + 1}")
            
            uiSyncHandler.postDelayed({
                runStep(stepMs, gapMs, index + 1, onAllComplete)
            }, gapMs)
        }, stepMs)
    }
}
