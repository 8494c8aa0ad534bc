/*
 * Slides an image in from the bottom-left while the player view shrinks into a fixed fraction of
 * the screen, holds it, then reverses both. trigger runs the entry and schedules slideOut on the
 * shared handler. slideOut runs the exit, then restores the player, hides the image and clears
 * isRunning 600 ms later. runSequence chains trigger over images and waits gapMs after each one.
 * isRunning blocks overlapping runs, and isAppActive is checked before each delayed step.
 */
package com.example.itv_galaxy

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.ui.PlayerView

/**
 * isAppActive gates every delayed step, and restoreBaseSize runs only in slideOut's cleanup.
 */
class LBandManager(
    private val context:         Context,
    private val lbandBg:         ImageView,
    private val playerView:      PlayerView,
    private val uiSyncHandler:   Handler,
    private val isAppActive:     () -> Boolean,
    private val restoreBaseSize: () -> Unit
) {
    /**
     * True from trigger until slideOut's cleanup, and while it is true trigger ignores new calls.
     */
    var isRunning = false
        private set

    /**
     * runSequence plays these in list order.
     */
    val images = listOf(
        R.drawable.lband1,
        R.drawable.lband5
    )

    fun trigger(imageRes: Int, holdMs: Long, onComplete: (() -> Unit)? = null) {
        if (isRunning) return
        isRunning = true

        lbandBg.setImageResource(imageRes)

        val sw = context.resources.displayMetrics.widthPixels
        val sh = context.resources.displayMetrics.heightPixels

        // target position jahan video final mein rest karegi
        val tL = (sw * 0.2062f).toInt()
        val tT = (sh * 0.0133f).toInt()
        // Example on 1920x1080: tL 395, tT 14, tW 1493 and tH 851, so the player comes to rest 395
        // px from the left.
        val tW = (sw * 0.7781f).toInt()
        val tH = (sh * 0.788f).toInt()

        // image starts from bottom-left, offscreen
        lbandBg.translationX = -sw.toFloat()
        lbandBg.translationY = sh.toFloat()
        lbandBg.visibility   = View.VISIBLE

        // image aati hai: bottom-left → center
        val animX = ObjectAnimator.ofFloat(
            lbandBg, "translationX", -sw.toFloat(), 0f
        ).apply {
            duration     = 650L
            interpolator = DecelerateInterpolator()
        }
        val animY = ObjectAnimator.ofFloat(
            lbandBg, "translationY", sh.toFloat(), 0f
        ).apply {
            duration     = 650L
            interpolator = DecelerateInterpolator()
        }

        // video shrinks simultaneously
        val animShrink = ValueAnimator.ofFloat(0f, 1f).apply {
            duration     = 650L
            interpolator = DecelerateInterpolator()
            // Each frame builds new top-start FrameLayout params. Size moves from full screen
            // toward the target, and the margins move from 0 toward tL and tT. At f = 0.5 on a
            // 1920 px width, the width is 1706.
            addUpdateListener { anim ->
                val f = anim.animatedFraction
                val lp = FrameLayout.LayoutParams(
                    (sw + (tW - sw) * f).toInt(),
                    (sh + (tH - sh) * f).toInt()
                )
                lp.gravity    = Gravity.TOP or Gravity.START
                lp.leftMargin = (tL * f).toInt()
                lp.topMargin  = (tT * f).toInt()
                playerView.layoutParams = lp
            }
        }

        AnimatorSet().apply {
            playTogether(animX, animY, animShrink)
            start()
        }

        // hold then slide out
        uiSyncHandler.postDelayed({
            if (isAppActive()) slideOut(sw, sh, onComplete)
        }, holdMs)
    }

    private fun slideOut(sw: Int, sh: Int, onComplete: (() -> Unit)? = null) {
        // These use the same fractions as trigger, so the expand starts exactly where the shrink
        // ended.
        val tL = (sw * 0.2062f).toInt()
        val tT = (sh * 0.0133f).toInt()
        val tW = (sw * 0.7781f).toInt()
        val tH = (sh * 0.788f).toInt()

        // image goes: center → bottom-left
        val animX = ObjectAnimator.ofFloat(
            lbandBg, "translationX", 0f, -sw.toFloat()
        ).apply {
            duration     = 550L
            interpolator = AccelerateInterpolator()
        }
        val animY = ObjectAnimator.ofFloat(
            lbandBg, "translationY", 0f, sh.toFloat()
        ).apply {
            duration     = 550L
            interpolator = AccelerateInterpolator()
        }

        // video expands simultaneously
        val animExpand = ValueAnimator.ofFloat(0f, 1f).apply {
            duration     = 550L
            interpolator = AccelerateInterpolator()
            addUpdateListener { anim ->
                val f = anim.animatedFraction
                val lp = FrameLayout.LayoutParams(
                    (tW + (sw - tW) * f).toInt(),
                    (tH + (sh - tH) * f).toInt()
                )
                lp.gravity    = Gravity.TOP or Gravity.START
                lp.leftMargin = (tL + (0 - tL) * f).toInt()
                lp.topMargin  = (tT + (0 - tT) * f).toInt()
                playerView.layoutParams = lp
            }
        }

        AnimatorSet().apply {
            playTogether(animX, animY, animExpand)
            start()
        }

        // The 600 ms delay lets the 550 ms exit finish before the player is restored and the image
        // is hidden and reset.
        uiSyncHandler.postDelayed({
            if (!isAppActive()) return@postDelayed
            restoreBaseSize()
            lbandBg.visibility   = View.GONE
            lbandBg.translationX = 0f
            lbandBg.translationY = 0f
            // isRunning is cleared before onComplete, so a callback that calls trigger again is
            // not blocked.
            isRunning            = false
            onComplete?.invoke()
        }, 600L)
    }

    // plays all images one by one
    fun runSequence(
        holdMs:        Long,
        gapMs:         Long,
        index:         Int = 0,
        onAllComplete: () -> Unit
    ) {
        // With two images, index 0 plays first. After its cleanup and gapMs, index 1 plays, then
        // index 2 reaches onAllComplete. If trigger returns early because a run is active, no
        // callback arrives and the sequence stops.
        if (index >= images.size) {
            onAllComplete()
            return
        }
        trigger(images[index], holdMs) {
            uiSyncHandler.postDelayed({
                runSequence(holdMs, gapMs, index + 1, onAllComplete)
            }, gapMs)
        }
    }
}
