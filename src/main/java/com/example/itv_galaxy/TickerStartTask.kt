/*
 * Schedules the ticker: 5 s after invoke it runs the activity's ticker sequence, and 60 s after
 * that sequence completes it shrinks the layout, shows the ticker view and resumes scrolling.
 */
package com.example.itv_galaxy

import android.view.View

class TickerStartTask(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Wait 5s before starting ticker
        activity.uiSyncHandler.postDelayed({
            activity.tickerManager.runSequence(430_000L, 6000L) {
                // Wait 60s after the sequence completes
                activity.uiSyncHandler.postDelayed({
                    activity.shrinkForTicker()
                    activity.tickerView.visibility = View.VISIBLE
                    activity.tickerView.resumeScrolling()
                }, 60_000L)
            }
        }, 5000L)
    }
}
