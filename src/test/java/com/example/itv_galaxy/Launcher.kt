package com.example.itv_galaxy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.nio.file.Path
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xui.XuiPanel

/**
 * The app's start under Robolectric, its host here (`mvn -q test -Dtest=Launcher`): starts the
 * panel stand-in, launches the manifest's launcher activity as a launcher would and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        // Port 80 because the app's base URL names no port.
        XuiPanel.start(Path.of("stubs/data"), 80)
        val context = RuntimeEnvironment.getApplication()
        // Fails here if the manifest has no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        println("${context.applicationInfo.loadLabel(context.packageManager)}: ${activityClass.simpleName}")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        // A hidden view is skipped with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // Views with no id (NO_ID is -1) print no name.
            val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
            println("  ${view.javaClass.simpleName} $id \"${view.text}\"${view.hint?.let { " ($it)" } ?: ""}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
