package com.example.itv_galaxy

import android.animation.ValueAnimator

/**
 * Holds six ints and the activity so each animation frame can pass them back to
 * MainActivity.animateTickerUpdate along with the animator.
 */
class TickerAnimatorUpdateListener(
    private val activity: MainActivity,
    private val value1: Int,
    private val value2: Int,
    private val value3: Int,
    private val value4: Int,
    private val value5: Int,
    private val value6: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        MainActivity.animateTickerUpdate(
            activity,
            value1,
            value2,
            value3,
            value4,
            value5,
            value6,
            animation
        )
    }
}
