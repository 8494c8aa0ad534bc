package com.example.itv_galaxy

import android.animation.ValueAnimator

/**
 * Holds the from and to sizes and the activity so each animation frame can pass them back to
 * MainActivity.animateTickerUpdate along with the animator.
 */
class TickerAnimatorUpdateListener(
    private val activity: MainActivity,
    private val fromWidth: Int,
    private val fromHeight: Int,
    private val fromTop: Int,
    private val toWidth: Int,
    private val toHeight: Int,
    private val toTop: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        MainActivity.animateTickerUpdate(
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
