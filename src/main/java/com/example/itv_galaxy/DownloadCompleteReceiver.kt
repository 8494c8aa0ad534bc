package com.example.itv_galaxy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val activity: MainActivity
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent or extra yields null or -1, which never matches a real download id, so
        // other broadcasts are ignored.
        val id = intent?.getLongExtra("extra_download_id", -1L)
        if (id == downloadId) {
            activity.installApk()
            // Unregisters after the first match, so the APK install runs only once per receiver.
            activity.unregisterReceiver(this)
        }
    }
}
