package com.example.itv_galaxy

import android.animation.ValueAnimator

/**
 * Same shape as the update listener, but each frame is forwarded to MainActivity.animateTickerStep
 * with the stored sizes.
 */
class TickerAnimatorStepListener(
    private val activity: MainActivity,
    private val fromWidth: Int,
    private val fromHeight: Int,
    private val fromTop: Int,
    private val toWidth: Int,
    private val toHeight: Int,
    private val toTop: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        MainActivity.animateTickerStep(
            activity,
            fromWidth,
            fromHeight,
            fromTop,
            toWidth,
            toHeight,
            toTop,
            animation
        )
    }
}
