package com.example.itv_galaxy

import android.widget.ImageView

private const val LBAND_TIME = 25_000L    // 25 sec
private var gifView: ImageView? = null

/**
 * The underscores are only digit grouping, so this is 180000 ms.
 */
private const val CYCLE_DELAY = 1_80_000L // 3 min
const val GAP_DELAY = 3_000L // 3 sec
