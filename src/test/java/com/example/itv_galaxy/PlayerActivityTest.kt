/*
 * Checks PlayerActivity's screen: a background image, the player and a banner stacked in one
 * FrameLayout, with the player loaded from the url extra or left empty without it.
 */
package com.example.itv_galaxy

import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private fun root(intent: Intent): FrameLayout {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        return activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout
    }

    @Test
    fun playsTheUrlOverBackgroundAndBannerOrShowsThemAlone() {
        val url = "http://xui.example/live/alice/secret1/101.ts"
        val root = root(Intent().putExtra("url", url))
        // Children are checked by index, 0 background, 1 player and 2 banner, so a new child
        // shifts them.
        assertEquals(R.drawable.lband1, shadowOf((root.getChildAt(0) as ImageView).drawable).createdFromResId)
        assertEquals(R.drawable.banner, shadowOf((root.getChildAt(2) as ImageView).drawable).createdFromResId)
        val player = (root.getChildAt(1) as PlayerView).player!!
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())

        assertEquals(0, (root(Intent()).getChildAt(1) as PlayerView).player!!.mediaItemCount)
    }
}
