/*
 * Exercises MainActivity against the local HTTP server that Panel starts, so logins, channel lists
 * and serials come back on network threads while Panel.waitFor and Panel.dialog poll the main
 * looper until their results show. Covers the login dialog and the fallback to it, the channel OSD
 * and remote-key zapping.
 */
package com.example.itv_galaxy

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun panelLoginThroughTheDialog() {
        val activity = Panel.mainActivity(null, null)
        val dialog = Panel.dialog("Login")
        val user = dialog.findViewById<EditText>(R.id.et_username)
        val pass = dialog.findViewById<EditText>(R.id.et_password)
        val button = dialog.findViewById<Button>(R.id.btnLogin)
        // The status message is taken as child 3 of the username field's parent layout, so
        // reordering the dialog's layout breaks this lookup.
        val message = (user.parent as LinearLayout).getChildAt(3) as TextView
        val prefs = activity.getSharedPreferences("itv", Context.MODE_PRIVATE)

        user.setText("alice")
        button.performClick()
        assertEquals(View.VISIBLE, message.visibility)
        assertTrue(button.isEnabled)
        assertTrue(prefs.all.isEmpty())

        pass.setText("wrong")
        // The button stays disabled while the wrong-password request is out and comes back once
        // the failure message arrives; nothing is saved.
        button.performClick()
        assertFalse(button.isEnabled)
        Panel.waitFor { message.text.startsWith("Login failed: ") }
        assertTrue(button.isEnabled)
        assertTrue(prefs.all.isEmpty())

        pass.setText("secret1")
        button.performClick()
        // Success closes the login dialog, stores both values in the itv preferences and opens the
        // channel menu in the order the panel lists the channels.
        val menu = Panel.dialog("Channels")
        assertFalse(dialog.isShowing)
        assertEquals("alice", prefs.getString("xui_user", null))
        assertEquals("secret1", prefs.getString("xui_pass", null))
        assertEquals(listOf("Geo News", "PTV Sports", "Hum TV", "ARY Digital"),
            (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() })
    }

    @Test
    fun savedCredentialsThatFailGoBackToTheDialog() {
        // Panel.dialog fails after 15 s if the rejected saved login does not bring the dialog
        // back.
        Panel.mainActivity("alice", "stale")
        Panel.dialog("Login")
    }

    @Test
    fun pickedChannelPlaysWithItsOsd() {
        val activity = Panel.playing("alice", "secret1", 1)
        // Index 1 plays stream 102 through the live path built from user, password and stream id;
        // the OSD shows the number both as a list prefix and padded to three digits.
        assertEquals("http://xui.example/live/alice/secret1/102.ts", Panel.playingUrl(activity))
        val shown = Panel.shownTexts(activity.findViewById(R.id.main_layout))
        assertTrue(shown.toString(), shown.containsAll(listOf(
            "2. PTV Sports", "002", "PTV Sports", "User: alice", "Serial: SN-1001-A7", "Location: Lahore, Pakistan"
        )))
    }

    @Test
    fun remoteKeysJumpToANumberAndZap() {
        val activity = Panel.playing("alice", "secret1", 0)
        val looper = shadowOf(Looper.getMainLooper())
        fun press(keyCode: Int) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

        press(KeyEvent.KEYCODE_3)
        assertTrue(Panel.shownTexts(activity.findViewById(R.id.main_layout)).contains("3"))
        // After 3 s with no further digit the app jumps to channel number 3, stream 103, and hides
        // the typed number.
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals("http://xui.example/live/alice/secret1/103.ts", Panel.playingUrl(activity))
        assertFalse(Panel.shownTexts(activity.findViewById(R.id.main_layout)).contains("3"))

        press(KeyEvent.KEYCODE_9)
        // No channel has number 9, so the jump is dropped and 103 keeps playing.
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals("http://xui.example/live/alice/secret1/103.ts", Panel.playingUrl(activity))

        press(KeyEvent.KEYCODE_CHANNEL_UP)
        // Zapping wraps: channel-up from 3 gives 4, DPAD_UP from the last channel gives the first,
        // and channel-down from the first gives the last.
        assertEquals("http://xui.example/live/alice/secret1/104.ts", Panel.playingUrl(activity))
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("http://xui.example/live/alice/secret1/101.ts", Panel.playingUrl(activity))
        press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals("http://xui.example/live/alice/secret1/104.ts", Panel.playingUrl(activity))
    }
}
