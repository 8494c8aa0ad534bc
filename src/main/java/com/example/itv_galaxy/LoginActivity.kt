/*
 * Shows a username and password form and passes the credentials to MainActivity as the XUI_USER
 * and XUI_PASS extras. Entered values are stored in the private "login" preferences. When both are
 * already stored, the form is skipped and MainActivity opens at once.
 */
package com.example.itv_galaxy

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login)

        val prefs = getSharedPreferences("login", MODE_PRIVATE)

        // AUTO SKIP IF SAVED
        val savedUser = prefs.getString("username", null)
        val savedPass = prefs.getString("password", null)

        // Both values must be non-empty, so a single missing value brings back the form.
        if (!savedUser.isNullOrEmpty() && !savedPass.isNullOrEmpty()) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("XUI_USER", savedUser)
            intent.putExtra("XUI_PASS", savedPass)
            startActivity(intent)
            finish()
            // finish does not end onCreate, so return keeps the view lookups below from running.
            return
        }

        val etUser = findViewById<EditText>(R.id.et_username)
        val etPass = findViewById<EditText>(R.id.et_password)
        val btn    = findViewById<Button>(R.id.btnLogin)

        btn.setOnClickListener {
            val user = etUser.text.toString()
            val pass = etPass.text.toString()

            // Empty fields do nothing: nothing is shown, saved or started.
            if (user.isNotEmpty() && pass.isNotEmpty()) {
                prefs.edit()
                    .putString("username", user)
                    .putString("password", pass)
                    .apply()

                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("XUI_USER", user)
                intent.putExtra("XUI_PASS", pass)
                startActivity(intent)
                // finish removes the login screen, so Back from MainActivity does not come back to
                // it.
                finish()
            }
        }
    }
}
