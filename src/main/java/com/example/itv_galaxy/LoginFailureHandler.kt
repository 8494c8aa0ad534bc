/*
 * Callback that takes an error text and reports a failed login by re-enabling the login button and
 * showing "Login failed: " followed by the message.
 */
package com.example.itv_galaxy

import android.view.View
import android.widget.Button
import android.widget.TextView

class LoginFailureHandler(
    private val activity: MainActivity,
    private val button: Button,
    private val messageText: TextView
) : (String) -> Unit {
    override fun invoke(message: String) {
        // Posting to the UI thread lets this be called from a background thread, where touching
        // views directly would throw.
        activity.runOnUiThread {
            button.isEnabled = true
            messageText.text = "Login failed: $message"
            messageText.visibility = View.VISIBLE
        }
    }
}
