/*
 * Shows looping GIF tickers as a strip along the bottom of rootView, one ImageView at a time
 * loaded with Glide. runSequence calls onShrink, waits 600 ms, then runStep shows each GIF for
 * stepMs, hides it for gapMs and moves to the next; after the last one the view is removed and, 9
 * s later, onExpand and onAllComplete run. Every delay is posted on uiSyncHandler, and
 * cancelSequence clears that whole handler, which also stops a sequence midway. showTicker skips
 * the timing and just loads one GIF into the lazily created view.
 */
package com.example.itv_galaxy

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class TickerImageManager(
    private val context: Context,
    private val rootView: FrameLayout,
    private val uiSyncHandler: Handler,
    private val onShrink: () -> Unit,
    private val onExpand: () -> Unit,
    private val tickerImageHeightDp: Int
) {
    private var currentImageView: ImageView? = null

    /**
     * Played in list order by runSequence; an empty list completes at once without shrinking.
     */
    private val gifDrawables = listOf(
        R.raw.ticker11
    )
    init {
        // Put tickers on top
        rootView.z = 10f
        rootView.bringToFront()
    }

    /**
     * Bottom inset in dp for the strip; at 0 it sits flush with the bottom.
     */
    private var TV_SAFE_MARGIN_DP = 0

    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Shows a single ticker immediately.
     */
    fun showTicker(index: Int = 0) {
        setupImageViewIfNeeded()
        // index must be valid for gifDrawables, or the list lookup in loadGif throws.
        loadGif(index)
    }

    fun runSequence(stepMs: Long, gapMs: Long, onAllComplete: () -> Unit) {
        if (gifDrawables.isEmpty()) {
            onAllComplete()
            return
        }
        Log.d("TickerGIF", "Starting sequence with ${gifDrawables.size} GIFs")
        // The shrink starts first and the first GIF appears 600 ms later.
        onShrink()
        uiSyncHandler.postDelayed({
            runStep(stepMs, gapMs, 0, onAllComplete)
        }, 600)
    }

    fun cancelSequence() {
        // Removes every pending callback on uiSyncHandler, not only this sequence's, then clears
        // the Glide load and detaches the view, so the next show builds a fresh one.
        uiSyncHandler.removeCallbacksAndMessages(null)
        currentImageView?.let { Glide.with(context).clear(it); rootView.removeView(it) }
        currentImageView = null
    }

    private fun setupImageViewIfNeeded() {
        // Elevation and translationZ of 100 plus bringChildToFront keep the strip drawn above the
        // other children of rootView.
        if (currentImageView == null) {
            val imageView = ImageView(context)
            val imageParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(tickerImageHeightDp)
            ).apply {
                gravity = Gravity.BOTTOM
                bottomMargin = dpToPx(TV_SAFE_MARGIN_DP)
            }
            imageView.layoutParams = imageParams
            imageView.scaleType = ImageView.ScaleType.FIT_XY  // stretches to fill the view
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            imageView.elevation = 100f
            imageView.translationZ = 100f
            currentImageView = imageView
            rootView.addView(imageView)
            rootView.bringChildToFront(imageView)
        }
    }

    private fun loadGif(index: Int) {
        currentImageView?.apply {
            visibility = View.VISIBLE
            Log.d("TickerGIF", "Loading ticker${index + 1}")
            Glide.with(context)
                .asGif()
                .load(gifDrawables[index])
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.e("TickerGIF", "Failed ticker${index + 1}: ${e?.message}")
                        return false
                    }
                    override fun onResourceReady(
                        resource: GifDrawable,
                        model: Any,
                        target: Target<GifDrawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.d("TickerGIF", "SUCCESS ticker${index + 1}")
                        // Loops without end so the GIF keeps moving for the whole step.
                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                        return false
                    }
                })
                .into(this)
        }
    }

    private fun runStep(
        playDuration: Long,
        delayDuration: Long,
        index: Int,
        onAllComplete: () -> Unit
    ) {
        // Past the last GIF, the view is removed first; since cancelSequence clears the handler,
        // the final callback must be posted after it, and 9 s later the video expands and
        // onAllComplete runs.
        if (index >= gifDrawables.size) {
            cancelSequence()
            uiSyncHandler.postDelayed({
                onExpand()
                onAllComplete()
            }, 9000L)
            return
        }

        setupImageViewIfNeeded()
        loadGif(index)

        // With one GIF, stepMs 25000 and gapMs 3000, counted from runSequence: shown at 0.6 s,
        // hidden at 25.6 s, end reached at 28.6 s, expand at 37.6 s.
        uiSyncHandler.postDelayed({
            currentImageView?.visibility = View.GONE
            Log.d("TickerGIF", "Gap started (${delayDuration}ms) after ticker${index + 1}")
            uiSyncHandler.postDelayed({
                runStep(playDuration, delayDuration, index + 1, onAllComplete)
            }, delayDuration)
        }, playDuration)
    }
}
