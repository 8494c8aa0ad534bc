/*
 * Builds three overlays on the given root once, in init: a centred number-entry box, a top-left
 * channel label, and a top-right box with channel number, name, user, serial and location.
 * showChannelName and showOSD fill their text, fade their view in and post a hide 3 s later on
 * their own main-thread handler, first cancelling any pending hide so repeated calls extend the
 * display. The number box has no timer; callers pair showNumberInput with hideNumberInput. cleanup
 * drops the pending hides.
 */
package com.example.itv_galaxy

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class OsdManager(private val activity: AppCompatActivity, private val root: FrameLayout) {

    private val numberInputView: TextView
    private val channelNameView: TextView
    private val osdContainer: FrameLayout
    private val osdNumber: TextView
    private val osdName: TextView
    private val osdUser: TextView
    private val osdSerial: TextView
    private val osdLocation: TextView

    /**
     * Separate handlers so clearing the label's pending hide does not cancel the info box's, and
     * vice versa.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val osdHandler = Handler(Looper.getMainLooper())

    init {
        // 1. Number Input View
        numberInputView = TextView(activity).apply {
            textSize = 48f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#CC000000"))
            setPadding(dp(20), dp(10), dp(20), dp(10))
            gravity = Gravity.CENTER
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
        }

        // 2. Channel Name View (Top Left)
        channelNameView = TextView(activity).apply {
            textSize = 18f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#80000000"))
            setPadding(20, 10, 20, 10)
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.START or Gravity.TOP
                setMargins(40, 40, 0, 0)
            }
        }

        // 3. OSD Container (Top Right)
        osdContainer = FrameLayout(activity).apply {
            visibility = View.GONE
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = dp(6).toFloat()
            }
        }

        osdNumber = TextView(activity).apply {
            textSize = 18f
            setTextColor(Color.YELLOW)
            gravity = Gravity.CENTER
        }

        osdName = TextView(activity).apply {
            textSize = 11f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }

        osdUser = TextView(activity).apply {
            textSize = 9f
            setTextColor(Color.parseColor("#CCCCCC"))
            gravity = Gravity.CENTER
            setPadding(0, dp(2), 0, 0)
        }

        osdSerial = TextView(activity).apply {
            textSize = 9f
            setTextColor(Color.parseColor("#CCCCCC"))
            gravity = Gravity.CENTER
        }

        osdLocation = TextView(activity).apply {
            textSize = 9f
            setTextColor(Color.parseColor("#CCCCCC"))
            gravity = Gravity.CENTER
        }

        val osdLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(10), dp(6), dp(10), dp(6))
            addView(osdNumber)
            addView(osdName)
            addView(osdUser)
            addView(osdSerial)
            addView(osdLocation)
        }

        osdContainer.addView(osdLayout, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        // Add all views to root
        root.apply {
            addView(numberInputView)
            addView(channelNameView)
            addView(osdContainer, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.END
                topMargin = dp(30)
                rightMargin = dp(30)
            })
        }
    }

    /**
     * Converts dp to pixels, e.g. dp(20) is 30 at density 1.5; the fraction is truncated.
     */
    private fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).toInt()

    fun showChannelName(channelIndex: Int, channelDisplayName: String) {
        // Shown 1-based: index 4 reads "5. name".
        channelNameView.text = "${channelIndex + 1}. $channelDisplayName"
        // Dropping pending callbacks restarts the 3-second hide on every call, so rapid zapping
        // keeps the label up.
        handler.removeCallbacksAndMessages(null)

        channelNameView.visibility = View.VISIBLE
        // Starts 40 px higher and transparent, slides in over 250 ms, then after 3 s slides back
        // out and is set GONE when that animation ends.
        channelNameView.translationY = -40f
        channelNameView.alpha = 0f

        channelNameView.animate()
            .translationY(0f).alpha(1f)
            .setDuration(250).start()

        handler.postDelayed({
            channelNameView.animate()
                .translationY(-40f).alpha(0f)
                .setDuration(250)
                .withEndAction { channelNameView.visibility = View.GONE }
                .start()
        }, 3000L)
    }

    fun showOSD(channelIndex: Int, channelDisplayName: String, user: String, serial: String, location: String) {
        // Zero-padded to three digits: index 6 gives "007", while numbers of 1000 and above print
        // in full.
        osdNumber.text = String.format("%03d", channelIndex + 1)
        osdName.text = channelDisplayName
        osdUser.text = "User: $user"
        osdSerial.text = "Serial: $serial"
        osdLocation.text = "Location: $location"

        // Same restart rule as the label, on its own handler; this box only fades, without
        // sliding.
        osdHandler.removeCallbacksAndMessages(null)
        osdContainer.visibility = View.VISIBLE
        osdContainer.alpha = 0f

        osdContainer.animate()
            .alpha(1f)
            .setDuration(250).start()

        osdHandler.postDelayed({
            osdContainer.animate()
                .alpha(0f)
                .setDuration(250)
                .withEndAction { osdContainer.visibility = View.GONE }
                .start()
        }, 3000L)
    }

    /**
     * No timer here; the view stays until hideNumberInput.
     */
    fun showNumberInput(digits: String) {
        numberInputView.text = digits
        numberInputView.visibility = View.VISIBLE
    }

    fun hideNumberInput() {
        numberInputView.visibility = View.GONE
        numberInputView.text = ""
    }

    /**
     * Only pending hide callbacks are cancelled; running animations and the views in root are left
     * as they are.
     */
    fun cleanup() {
        handler.removeCallbacksAndMessages(null)
        osdHandler.removeCallbacksAndMessages(null)
    }
}
