package com.example.itv_galaxy

import android.animation.ValueAnimator

/**
 * Same shape as the update listener, but each frame is forwarded to MainActivity.animateTickerStep
 * with the six stored ints.
 */
class TickerAnimatorStepListener(
    private val activity: MainActivity,
    private val value1: Int,
    private val value2: Int,
    private val value3: Int,
    private val value4: Int,
    private val value5: Int,
    private val value6: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        MainActivity.animateTickerStep(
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
