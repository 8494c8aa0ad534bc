/*
 * Runs the main TV screen: onCreate stacks a hidden full-size image view under an ExoPlayer view,
 * adds the OSD and a bottom ticker text view, starts background fetches of ad rules, ticker text
 * and updates, then logs in from intent extras, saved preferences or a dialog. Network calls run
 * on plain threads and post results back with runOnUiThread. playChannel starts a stream, shows
 * the OSD and re-applies ad rules; its first call also starts the lband loop and may invoke
 * TickerStartTask. shrinkForTicker and expandFromTicker resize the video around the strip. Digit
 * keys jump to a channel, up/down keys zap, and onResume/onPause gate the lband loop.
 */
package com.example.itv_galaxy

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.itv_galaxy.databinding.ActivityMainBinding
import com.example.itv_galaxy.databinding.DialogLoginBinding
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Passed to LBandManager.runSequence as its first duration on each lbandCycle run.
 */
private const val LBAND_TIME = 25_000L    // 25 sec
/**
 * Created in onCreate, placed under playerView in the video container and handed to LBandManager,
 * which is why onCreate unwraps it with !!.
 */
private var gifView: ImageView? = null

private const val CYCLE_DELAY = 1_80_000L // 3 min
/**
 * Used as the gap argument of every lband sequence.
 */
const val GAP_DELAY = 3_000L // 3 sec
/**
 * Base of every request this file makes: login, serial, stream list, stream playback, ticker text,
 * ad rules and updates.
 */
private const val XUI_BASE = "http://xui.example"

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Rejects an empty field before any network call; otherwise the button is disabled while
         * checkLogin runs, and on success the dialog is dismissed before
         * SaveCredentialsAndContinue is invoked with the same user and pass.
         */
        fun onLoginClick(
            usernameInput: EditText,
            passwordInput: EditText,
            messageView: TextView,
            loginButton: Button,
            activity: MainActivity,
            view: View
        ) {
            val user = usernameInput.text.toString()
            val pass = passwordInput.text.toString()
            if (user.isEmpty() || pass.isEmpty()) {
                messageView.text = "Enter username and password"
                messageView.visibility = View.VISIBLE
                return
            }
            loginButton.isEnabled = false
            activity.checkLogin(user, pass, {
                activity.loginDialog?.dismiss()
                SaveCredentialsAndContinue(activity, user, pass).invoke()
            }, LoginFailureHandler(activity, loginButton, messageView))
        }

        // Each frame moves the video from (width, height, top) to (width, height, top).
        fun animateTickerUpdate(
            activity: MainActivity,
            fromWidth: Int, fromHeight: Int, fromTop: Int,
            toWidth: Int, toHeight: Int, toTop: Int,
            animator: ValueAnimator
        ) {
            // animatedFraction goes from 0 to 1; with fromHeight 1080, toHeight 1000 and f at 0.25
            // the height is 1080 + (-80 × 0.25) = 1060. A new LayoutParams is set on every frame,
            // replacing any gravity or margins set earlier.
            val f = animator.animatedFraction
            val lp = FrameLayout.LayoutParams(
                (fromWidth + (toWidth - fromWidth) * f).toInt(),
                (fromHeight + (toHeight - fromHeight) * f).toInt()
            )
            lp.gravity   = Gravity.TOP or Gravity.START
            lp.topMargin = (fromTop + (toTop - fromTop) * f).toInt()
            activity.playerView.layoutParams = lp
        }

        /**
         * Forwards unchanged to animateTickerUpdate.
         */
        fun animateTickerStep(
            activity: MainActivity,
            fromWidth: Int, fromHeight: Int, fromTop: Int,
            toWidth: Int, toHeight: Int, toTop: Int,
            animator: ValueAnimator
        ) = animateTickerUpdate(activity, fromWidth, fromHeight, fromTop, toWidth, toHeight, toTop, animator)
    }

    /**
     * Main-thread handler for the lband loop and the number-entry timer, also lent to
     * LBandManager; onDestroy drops everything still queued on it.
     */
    val uiSyncHandler = Handler(Looper.getMainLooper())
    lateinit var tickerManager: TickerVideoManager
    lateinit var tickerView: MarqueeTextView

    private lateinit var player: ExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var osd: OsdManager
    private lateinit var lbandManager: LBandManager
    private lateinit var updateManager: UpdateManager
    private val adRules = ChannelAdRules(XUI_BASE)
    private var loginDialog: AlertDialog? = null
    /**
     * Live streams from the last stream-list fetch, in server order; menu positions, number entry
     * and zapping all index into it.
     */
    private var channels = listOf<JSONObject>()
    /**
     * Index into channels of the stream playing now, or -1 before the first play; zap steps from
     * it.
     */
    private var currentIndex = -1
    /**
     * Both stay empty unless fetchSerialNumber succeeds; playChannel passes them to the OSD and
     * the ad rules.
     */
    private var serial = ""
    private var location = ""
    /**
     * Digits typed so far; numberJump consumes and clears it.
     */
    private var numberInput = ""
    private var isAppActive = false
    /**
     * True from shrinkForTicker until expandFromTicker; restoreBaseSize and playChannel read it.
     */
    private var tickerShown = false
    /**
     * Set by the first playChannel so the lband loop and the ticker start are scheduled only once
     * per activity.
     */
    private var adsStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        gifView = ImageView(this).apply {
            scaleType  = ImageView.ScaleType.FIT_XY
            visibility = View.GONE
        }
        // Added before playerView, so it draws underneath the video in the container.
        binding.videoContainer.addView(gifView, MATCH_PARENT, MATCH_PARENT)
        player = ExoPlayer.Builder(this).build()
        playerView = PlayerView(this)
        playerView.useController = false
        playerView.player = player
        binding.videoContainer.addView(playerView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        osd = OsdManager(this, binding.mainLayout)

        lbandManager = LBandManager(this, gifView!!, playerView, uiSyncHandler, { isAppActive }, ::restoreBaseSize)
        // Its cancelSequence clears its whole handler, so it gets one of its own.
        tickerManager = TickerVideoManager(
            this, binding.tickerContainer, Handler(Looper.getMainLooper()), ::shrinkForTicker, ::expandFromTicker
        )
        tickerView = MarqueeTextView(this).apply {
            visibility = View.GONE
            pauseScrolling()
            setBackgroundColor(Color.parseColor("#CC000000"))
            urduTypeface = ResourcesCompat.getFont(this@MainActivity, R.font.noto_nastaliq_urdu)
        }
        binding.tickerContainer.addView(
            tickerView, FrameLayout.LayoutParams(MATCH_PARENT, tickerHeight(), Gravity.BOTTOM)
        )
        // Ad rules are fetched first, then the ticker file; each non-blank line becomes a segment
        // flagged right-to-left when any character has an RTL directionality, so a Latin-only line
        // gets false. A ticker failure is swallowed and the segments stay unset.
        Thread {
            adRules.fetch()
            try {
                val lines = URL("$XUI_BASE/ticker.txt").readText().lines().filter { it.isNotBlank() }
                runOnUiThread {
                    tickerView.setSegments(lines.map { line ->
                        MarqueeTextView.Segment(line, line.any { Character.getDirectionality(it) in RTL })
                    })
                }
            } catch (e: Exception) { }
        }.start()

        updateManager = UpdateManager(this, XUI_BASE)
        updateManager.checkForUpdate()

        // Each value prefers its intent extra over the saved preference; if either ends up null or
        // empty the dialog opens without a network call, and a failed check falls back to the same
        // dialog.
        val prefs = getSharedPreferences("itv", MODE_PRIVATE)
        val user = intent.getStringExtra("XUI_USER") ?: prefs.getString("xui_user", null)
        val pass = intent.getStringExtra("XUI_PASS") ?: prefs.getString("xui_pass", null)
        if (user.isNullOrEmpty() || pass.isNullOrEmpty()) {
            showLoginDialog()
        } else {
            checkLogin(user, pass, SaveCredentialsAndContinue(this, user, pass),
                LoginValidationFailure { showLoginDialog() })
        }
    }

    /**
     * Not cancelable, so it closes only through dismiss; the hidden TextView appended to it
     * receives onLoginClick's messages.
     */
    private fun showLoginDialog() {
        val dialogBinding = DialogLoginBinding.inflate(layoutInflater)
        val message = TextView(this)
        message.visibility = View.GONE
        dialogBinding.root.addView(message)
        dialogBinding.btnLogin.setOnClickListener(LoginClickListener(
            dialogBinding.etUsername, dialogBinding.etPassword, message, dialogBinding.btnLogin, this
        ))
        loginDialog = AlertDialog.Builder(this)
            .setTitle("Login")
            .setView(dialogBinding.root)
            .setCancelable(false)
            .show()
    }

    // Asks the panel off the main thread; either callback runs on it.
    private fun checkLogin(user: String, pass: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        Thread {
            try {
                val json = JSONObject(URL("$XUI_BASE/player_api.php?username=$user&password=$pass").readText())
                // getJSONObject throws when user_info is absent, which lands in the catch; optInt
                // gives 0 for a missing auth, so only an explicit 1 counts as success.
                if (json.getJSONObject("user_info").optInt("auth") == 1) runOnUiThread { onSuccess.invoke() }
                else runOnUiThread { onFailure("wrong username or password") }
            } catch (e: Exception) {
                runOnUiThread { onFailure(e.message ?: e.toString()) }
            }
        }.start()
    }

    /**
     * Missing keys come back as empty strings, which then go into the request URLs as they are.
     */
    private fun savedLogin(): Pair<String, String> {
        val prefs = getSharedPreferences("itv", MODE_PRIVATE)
        return Pair(prefs.getString("xui_user", "")!!, prefs.getString("xui_pass", "")!!)
    }

    fun fetchSerialNumber() {
        val (user, pass) = savedLogin()
        Thread {
            try {
                // serial and location are written on the main thread; on any failure they keep
                // their earlier values, and optString yields an empty string for a missing key.
                val json = JSONObject(URL("$XUI_BASE/serial.php?username=$user&password=$pass").readText())
                runOnUiThread {
                    serial   = json.optString("serial")
                    location = json.optString("location")
                }
            } catch (e: Exception) { }
        }.start()
    }

    fun showServiceMenu() {
        val (user, pass) = savedLogin()
        Thread {
            try {
                val arr = JSONArray(
                    URL("$XUI_BASE/player_api.php?username=$user&password=$pass&action=get_live_streams").readText()
                )
                // channels is replaced on the main thread just before the dialog, so the item
                // index passed to playChannel refers to that same list.
                val list = (0 until arr.length()).map { arr.getJSONObject(it) }
                runOnUiThread {
                    channels = list
                    AlertDialog.Builder(this)
                        .setTitle("Channels")
                        .setItems(list.map { it.optString("name") }.toTypedArray()) { _, which -> playChannel(which) }
                        .show()
                }
            } catch (e: Exception) { }
        }.start()
    }

    /**
     * index must lie within channels, since channels[index] throws otherwise; numberJump and zap
     * range-check before calling.
     */
    private fun playChannel(index: Int) {
        val (user, pass) = savedLogin()
        val channel = channels[index]
        val name = channel.optString("name")
        currentIndex = index
        // The stream URL is live/<user>/<pass>/<stream_id>.ts under the base URL; setMediaItem
        // replaces whatever was playing.
        player.setMediaItem(MediaItem.fromUri("$XUI_BASE/live/$user/$pass/${channel.optString("stream_id")}.ts"))
        player.prepare()
        player.play()
        osd.showChannelName(index, name)
        osd.showOSD(index, name, user, serial, location)

        // Rules are re-applied on every channel change, but the lband loop and ticker start are
        // scheduled only on the first play.
        adRules.applyForChannel(name, location)
        if (!adsStarted) {
            adsStarted = true
            uiSyncHandler.postDelayed(::lbandCycle, CYCLE_DELAY)
            if (adRules.tickerEnabled) TickerStartTask(this).invoke()
        }
        // When this channel's rules disable the ticker, any running sequence is cancelled, the
        // strip hidden and paused, and the video grown back if it had been shrunk.
        if (!adRules.tickerEnabled) {
            tickerManager.cancelSequence()
            tickerView.visibility = View.GONE
            tickerView.pauseScrolling()
            if (tickerShown) expandFromTicker()
        }
    }

    /**
     * Self-rescheduling: when enabled and in the foreground, the next wait is posted only from
     * runSequence's completion callback; otherwise it just checks again after CYCLE_DELAY.
     */
    private fun lbandCycle() {
        if (adRules.lbandEnabled && isAppActive) {
            lbandManager.runSequence(LBAND_TIME, GAP_DELAY) { uiSyncHandler.postDelayed(::lbandCycle, CYCLE_DELAY) }
        } else {
            uiSyncHandler.postDelayed(::lbandCycle, CYCLE_DELAY)
        }
    }

    /**
     * 40 dp in pixels, e.g. 80 at density 2.0; shared by the ticker strip height and the video
     * shrink.
     */
    private fun tickerHeight() = (40 * resources.displayMetrics.density).toInt()

    // The video's base size: full screen, or the area above the ticker strip while it shows.
    private fun restoreBaseSize() {
        // With tickerShown on a 1080-pixel-high screen at density 2.0 the height is 1080 - 80 =
        // 1000.
        val height = if (tickerShown) resources.displayMetrics.heightPixels - tickerHeight() else MATCH_PARENT
        playerView.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, height, Gravity.TOP)
    }

    /**
     * tickerShown is set before animating so restoreBaseSize, if called meanwhile, already uses
     * the reduced height; the video goes from full height to height minus the strip, top kept at
     * 0.
     */
    fun shrinkForTicker() {
        tickerShown = true
        val sw = resources.displayMetrics.widthPixels
        val sh = resources.displayMetrics.heightPixels
        animateVideo(TickerAnimatorUpdateListener(this, sw, sh, 0, sw, sh - tickerHeight(), 0))
    }

    private fun expandFromTicker() {
        tickerShown = false
        val sw = resources.displayMetrics.widthPixels
        val sh = resources.displayMetrics.heightPixels
        // Mirror of shrinkForTicker: from height minus the strip back to full height.
        animateVideo(TickerAnimatorStepListener(this, sw, sh - tickerHeight(), 0, sw, sh, 0))
    }

    private fun animateVideo(listener: ValueAnimator.AnimatorUpdateListener) {
        // A new animator is created on each call, running 0 to 1 over 500 ms and feeding each
        // frame to the given listener.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500L
            addUpdateListener(listener)
            start()
        }
    }

    fun installApk() = updateManager.installApk()

    /**
     * Runs 2 s after the last digit: "12" becomes index 11; an empty entry or one too long for Int
     * gives -1, and any index outside channels is ignored after the display is cleared.
     */
    private val numberJump = Runnable {
        val index = (numberInput.toIntOrNull() ?: 0) - 1
        numberInput = ""
        osd.hideNumberInput()
        if (index in channels.indices) playChannel(index)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                // Each digit restarts the 2-second timer, so pressing 1 then 2 within that time
                // yields "12".
                numberInput += keyCode - KeyEvent.KEYCODE_0
                osd.showNumberInput(numberInput)
                uiSyncHandler.removeCallbacks(numberJump)
                uiSyncHandler.postDelayed(numberJump, 2000L)
            }
            KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_UP -> zap(1)
            KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_DOWN -> zap(-1)
            else -> return super.onKeyDown(keyCode, event)
        }
        // Handled keys report true; all others were passed to the superclass above.
        return true
    }

    private fun zap(step: Int) {
        // mod keeps the result in 0..size-1: with 10 channels, step -1 from 0 gives 9, and from
        // the unset -1 it gives 8 while step 1 gives 0.
        if (channels.isNotEmpty()) playChannel((currentIndex + step).mod(channels.size))
    }

    override fun onResume() {
        super.onResume()
        // isAppActive is read by lbandCycle and, through the lambda given in onCreate, by
        // LBandManager.
        isAppActive = true
    }

    override fun onPause() {
        super.onPause()
        isAppActive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the lband loop and any pending number jump, then the ticker manager's own handler
        // and the OSD timers, before releasing the player.
        uiSyncHandler.removeCallbacksAndMessages(null)
        tickerManager.cancelSequence()
        osd.cleanup()
        player.release()
    }
}

/**
 * Directionality classes that mark a ticker line as right-to-left.
 */
private val RTL = setOf(Character.DIRECTIONALITY_RIGHT_TO_LEFT, Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
