/*
 * Shared test helper: its init starts the local panel server from stubs/data on port 80 the first
 * time Panel is used. Its other methods open MainActivity, wait for the dialogs that network
 * answers bring up, and read back the player and the on-screen texts.
 */
package com.example.itv_galaxy

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.ui.PlayerView
import java.nio.file.Path
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xui.XuiPanel

/** Starts the panel stand-in once and waits on the app's network threads. */
object Panel {
    init {
        XuiPanel.start(Path.of("stubs/data"), 80)
    }

    fun waitFor(condition: () -> Boolean) {
        // Network calls finish on other threads and post to the main looper, so each pass runs
        // what has arrived, checks, then sleeps 20 ms; after 15 s it throws IllegalStateException.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun dialog(title: String): AlertDialog {
        var found: AlertDialog? = null
        waitFor {
            // lastOrNull picks the newest showing dialog with that title, so one reopened under
            // the same title wins over an old one.
            found = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .lastOrNull { it.isShowing && shadowOf(it).title == title }
            found != null
        }
        return found!!
    }

    fun mainActivity(user: String?, pass: String?): MainActivity {
        // A null user or password still sets the extra, which then reads back as null.
        val intent = Intent().putExtra("XUI_USER", user).putExtra("XUI_PASS", pass)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Logs in through the intent, waits for the serial and picks channel [index] from the menu. */
    fun playing(user: String, pass: String, index: Int): MainActivity {
        val activity = mainActivity(user, pass)
        val menu = dialog("Channels")
        val serial = MainActivity::class.java.getDeclaredField("serial").apply { isAccessible = true }
        // Waits until the private serial field is filled before picking a channel, so tests that
        // read the OSD afterwards see the fetched serial.
        waitFor { serial.get(activity) != "" }
        shadowOf(menu).clickOnItem(index)
        return activity
    }

    fun playerView(activity: MainActivity) =
        activity.findViewById<FrameLayout>(R.id.video_container).getChildAt(1) as PlayerView

    fun playingUrl(activity: MainActivity) =
        playerView(activity).player!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    fun shownTexts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so no text inside it is collected.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
