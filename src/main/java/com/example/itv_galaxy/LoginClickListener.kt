/*
 * Holds the login form's views and the activity, and on each click passes them, plus the clicked
 * view, to the static MainActivity.onLoginClick.
 */
package com.example.itv_galaxy

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class LoginClickListener(
    private val usernameInput: EditText,
    private val passwordInput: EditText,
    private val messageView: TextView,
    private val loginButton: Button,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.onLoginClick(
            usernameInput,
            passwordInput,
            messageView,
            loginButton,
            activity,
            view
        )
    }
}
