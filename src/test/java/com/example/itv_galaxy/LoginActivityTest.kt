/*
 * Checks that the manifest's launcher is LoginActivity, that pressing login with the password
 * empty starts nothing and saves nothing, and that filled fields start MainActivity with both
 * credentials as extras, finish the login screen and are kept for the next launch.
 */
package com.example.itv_galaxy

import android.content.Context
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

    @Test
    fun emptyFieldDoesNothingFilledFieldsOpenMainAndAreRemembered() {
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        activity.findViewById<EditText>(R.id.et_username).setText("alice")
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // An empty login preferences file shows the rejected attempt was not remembered.
        assertTrue(context.getSharedPreferences("login", Context.MODE_PRIVATE).all.isEmpty())

        activity.findViewById<EditText>(R.id.et_password).setText("secret1")
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("alice", started.getStringExtra("XUI_USER"))
        assertEquals("secret1", started.getStringExtra("XUI_PASS"))
        assertTrue(activity.isFinishing)

        // A fresh launch with saved preferences starts MainActivity during setup and finishes,
        // with no button press; the password extra shows the saved values were used.
        val again = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals("secret1", shadowOf(again).nextStartedActivity.getStringExtra("XUI_PASS"))
        assertTrue(again.isFinishing)
    }
}
