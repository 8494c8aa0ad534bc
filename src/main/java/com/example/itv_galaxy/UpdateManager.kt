/*
 * Checks a remote version string against the installed versionName, offers an update, downloads
 * the APK through DownloadManager, and installs it after a signer check. checkForUpdate reads the
 * remote version on a worker thread and shows the dialog on the UI thread. Choosing Update
 * enqueues the download and registers a DownloadCompleteReceiver that is given the download id and
 * the activity. installApk reads the same path through downloadedApk. It first requires install
 * permission, then a signer match, before handing the file to the system installer.
 */
package com.example.itv_galaxy

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.net.URL

/**
 * activity must be a MainActivity, because downloadUpdate casts it. Any other type fails there and
 * shows the failure toast.
 */
class UpdateManager(private val activity: AppCompatActivity, private val xuiBase: String) {

    fun checkForUpdate() {
        // The network read runs off the main thread, where Android would reject it.
        Thread {
            try {
                val remoteVersion = URL("http://updates.example/app_version.txt").readText().trim()
                // A null versionName becomes an empty string, so any non-empty remote value counts
                // as different.
                val currentVersion = activity.packageManager.getPackageInfo(
                    activity.packageName,
                    0
                ).versionName ?: ""

                // This is plain string inequality, so an older remote version such as "1.2"
                // against an installed "1.3" still prompts.
                if (remoteVersion.isNotEmpty() && remoteVersion != currentVersion) {
                    activity.runOnUiThread {
                        promptUpdate(remoteVersion)
                    }
                }
            } catch (e: Exception) { }
        }.start()
    }

    private fun promptUpdate(newVersion: String) {
        AlertDialog.Builder(activity)
            .setTitle("Update Available")
            .setMessage("New version $newVersion is available. Update now?")
            .setCancelable(false)
            .setPositiveButton("Update") { _, _ ->
                downloadUpdate()
            }
            .setNegativeButton("Later", null)
            .show()
    }

    private fun downloadUpdate() {
        try {
            val apkUrl = "http://updates.example/novaplayer.apk"
            // The download service saves beside an existing file under a new name, and install reads this one.
            downloadedApk().delete()

            val request = DownloadManager.Request(Uri.parse(apkUrl))
                .setTitle("Nova Player Update")
                .setDescription("Downloading update...")
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                .setDestinationInExternalFilesDir(
                    activity,
                    Environment.DIRECTORY_DOWNLOADS,
                    "novaplayer.apk"
                )

            val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The download proceeds in the system service. This call returns at once with an id,
            // which the receiver is given.
            val downloadId = manager.enqueue(request)

            // Receiver flag required on Android 13+
            val receiver = DownloadCompleteReceiver(downloadId, activity as MainActivity)

            val filter = IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                activity.registerReceiver(receiver, filter)
            }

        } catch (e: Exception) {
            // A failed cast, service lookup or enqueue ends here as a toast, with no retry.
            Toast.makeText(
                activity,
                "Update download failed: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun installApk() {
        try {
            // Android 8+ permission check
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !activity.packageManager.canRequestPackageInstalls()) {

                Toast.makeText(
                    activity,
                    "Please allow Nova Player to install updates",
                    Toast.LENGTH_LONG
                ).show()

                val permissionIntent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                ).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }

                activity.startActivity(permissionIntent)
                return
            }

            val file = downloadedApk()

            // An unreadable archive, a different package name or a different signer all stop the
            // install here.
            if (!matchesInstalledSigner(file)) {
                Toast.makeText(
                    activity,
                    "Install failed: update package could not be verified",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                file
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(
                    uri,
                    "application/vnd.android.package-archive"
                )
                // The read grant lets the installer open the content URI, and NEW_TASK launches it
                // in its own task.
                addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                )
            }

            activity.startActivity(intent)

        } catch (e: Exception) {
            Toast.makeText(
                activity,
                "Install failed: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Where the download lands and install reads it.
    private fun downloadedApk() = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "novaplayer.apk")

    /**
     * Returns true only when the archive has this app's package name and its signers cover the
     * installed ones. Any missing piece yields false.
     */
    private fun matchesInstalledSigner(file: File): Boolean {
        val pm = activity.packageManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val flags = PackageManager.GET_SIGNING_CERTIFICATES
                val archive = pm.getPackageArchiveInfo(file.absolutePath, flags) ?: return false
                if (archive.packageName != activity.packageName) return false
                val archiveInfo = archive.signingInfo ?: return false
                // With a single signer, the certificate history includes earlier rotated
                // certificates. An APK signed with a rotated key therefore still contains the
                // installed certificate.
                val archiveSigners = (if (archiveInfo.hasMultipleSigners()) archiveInfo.apkContentsSigners
                    else archiveInfo.signingCertificateHistory) ?: return false
                val installedSigners = pm.getPackageInfo(activity.packageName, flags)
                    .signingInfo?.apkContentsSigners ?: return false
                // Every installed signer must appear among the archive's signers, and an empty
                // installed list returns false.
                installedSigners.isNotEmpty() && archiveSigners.toSet().containsAll(installedSigners.toList())
            } else {
                @Suppress("DEPRECATION")
                val flags = PackageManager.GET_SIGNATURES
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(file.absolutePath, flags) ?: return false
                if (archive.packageName != activity.packageName) return false
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures ?: return false
                @Suppress("DEPRECATION")
                val installedSigners = pm.getPackageInfo(activity.packageName, flags).signatures ?: return false
                // Before Android P there is no rotation history, so the two signature sets must be
                // equal.
                installedSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
            }
        } catch (e: Exception) {
            // Any exception during parsing or lookup counts as a mismatch.
            false
        }
    }
}
