/*
 * Listens for download-complete broadcasts and reacts only to the one whose id matches the stored
 * download id, asking the activity to install the APK.
 */
package com.example.itv_galaxy

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val activity: MainActivity
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (id == downloadId) {
            activity.installApk()
            // The receiver unregisters itself after the first match, so the install is triggered
            // only once.
            activity.unregisterReceiver(this)
        }
    }
}
