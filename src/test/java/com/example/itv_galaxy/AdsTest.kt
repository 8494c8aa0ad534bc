/*
 * Drives MainActivity's ad schedule on Robolectric's main looper, moving its clock with advance so
 * each delayed show or hide step fires at a chosen time. Each test starts playback through
 * Panel.playing, then checks the L-band image, the ticker strip, the marquee and the player's size
 * around them, zapping channels to reach per-channel rules.
 */
package com.example.itv_galaxy

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.ui.PlayerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Delayed tasks posted to the main looper run only when idleFor moves this shadow's clock past
     * them.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    private fun advance(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    /**
     * Expects the L-band image as child 0 of video_container, with the player as child 1, so
     * reordering those views breaks the cast.
     */
    private fun lband(activity: MainActivity) =
        activity.findViewById<FrameLayout>(R.id.video_container).getChildAt(0) as ImageView

    private fun tickerStrip(activity: MainActivity) =
        activity.findViewById<FrameLayout>(R.id.ticker_container).findViewById<PlayerView>(R.id.tickerPlayerView)

    private fun videoHeight(activity: MainActivity) = Panel.playerView(activity).layoutParams.height

    /**
     * Height expected above the 40 dp bottom strip: an 800 px screen at density 2.0 gives 800 - 80
     * = 720.
     */
    private fun aboveTicker(activity: MainActivity) = activity.resources.displayMetrics.let {
        it.heightPixels - (40 * it.density).toInt()
    }

    @Test
    fun rulesOfThePlayingChannelAndLocationSwitchTheAdsOff() {
        val activity = Panel.playing("bob", "hunter2", 0) // Geo News: no rule
        advance(6_000)
        assertNotNull(tickerStrip(activity))
        fun press(keyCode: Int) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        press(KeyEvent.KEYCODE_CHANNEL_UP) // PTV Sports: L-band off everywhere
        press(KeyEvent.KEYCODE_CHANNEL_UP) // Hum TV: ticker off in Karachi
        // The strip goes after 1 s on index 2 and the video takes the full height; after
        // channel-down to index 1, at 187 s in (past the 181 s of the next test) the L-band stays
        // hidden.
        advance(1_000)
        assertNull(tickerStrip(activity))
        assertEquals(activity.resources.displayMetrics.heightPixels, videoHeight(activity))

        press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        advance(180_000)
        assertEquals(View.GONE, lband(activity).visibility)
    }

    @Test
    fun lbandCycleShowsEachImageThenRestoresTheVideo() {
        val activity = Panel.playing("alice", "secret1", 2) // Hum TV's rule is for Karachi only
        val width = activity.resources.displayMetrics.widthPixels
        advance(181_000)
        assertEquals(View.VISIBLE, lband(activity).visibility)
        assertEquals(R.drawable.lband1, shadowOf(lband(activity).drawable).createdFromResId)
        assertTrue(Panel.playerView(activity).layoutParams.width < width)

        advance(29_000)
        assertEquals(View.VISIBLE, lband(activity).visibility)
        assertEquals(R.drawable.lband5, shadowOf(lband(activity).drawable).createdFromResId)

        // At 236 s the image is gone and the player regains full width but keeps the height above
        // the strip, which this channel still shows.
        advance(26_000)
        assertEquals(View.GONE, lband(activity).visibility)
        assertEquals(MATCH_PARENT, Panel.playerView(activity).layoutParams.width)
        assertEquals(aboveTicker(activity), videoHeight(activity))
    }

    @Test
    fun tickerStripThenMarqueeWithThePanelText() {
        val activity = Panel.playing("alice", "secret1", 2)
        advance(5_700)
        assertEquals(View.VISIBLE, tickerStrip(activity).visibility)
        assertEquals(aboveTicker(activity), videoHeight(activity))

        // At 442.7 s the strip player is removed and the video fills the screen; 60 s later the
        // marquee takes its place.
        advance(437_000)
        assertNull(tickerStrip(activity))
        assertEquals(activity.resources.displayMetrics.heightPixels, videoHeight(activity))
        assertEquals(View.GONE, activity.tickerView.visibility)

        advance(60_000)
        assertEquals(View.VISIBLE, activity.tickerView.visibility)
        assertEquals(aboveTicker(activity), videoHeight(activity))
        // The private segments field is read by reflection, so renaming it breaks the test; the
        // comparison relies on Segment comparing by value.
        val segments = MarqueeTextView::class.java.getDeclaredField("segments")
            .apply { isAccessible = true }.get(activity.tickerView) as List<*>
        assertEquals(listOf(
            MarqueeTextView.Segment("Welcome to ITV Galaxy"),
            MarqueeTextView.Segment("آئی ٹی وی گلیکسی میں خوش آمدید", isRtl = true),
            MarqueeTextView.Segment("New channels added this week")
        ), segments)
    }
}
