/*
 * When invoked, stores the user and password in the private "itv" preferences, then has the
 * activity fetch the serial number and show the service menu.
 */
package com.example.itv_galaxy

import android.content.Context

class SaveCredentialsAndContinue(
    private val activity: MainActivity,
    private val user: String,
    private val pass: String
) : () -> Unit {
    override fun invoke() {
        activity.getSharedPreferences("itv", Context.MODE_PRIVATE)
            .edit()
            .putString("xui_user", user)
            .putString("xui_pass", pass)
            .apply()
        activity.fetchSerialNumber()
        activity.showServiceMenu()
    }
}
