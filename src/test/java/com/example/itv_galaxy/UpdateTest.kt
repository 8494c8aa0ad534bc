/*
 * Walks the app's update path against the local update host. When the installed versionName
 * differs from what the host offers, MainActivity shows an update dialog, enqueues the package
 * with DownloadManager, and on that download's completion broadcast checks the package before
 * starting the installer. The test acts as the download service itself and changes the shadow
 * package manager's data between steps.
 */
package com.example.itv_galaxy

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * Sets the same single signature as both the current signer and the past certificate, so a
     * check against either list finds it.
     */
    private fun signedBy(signature: String) = SigningInfo().also {
        shadowOf(it).setSignatures(arrayOf(Signature(signature)))
        shadowOf(it).setPastSigningCertificates(arrayOf(Signature(signature)))
    }

    @Test
    fun otherVersionIsOfferedDownloadedAndInstalledOnItsBroadcast() {
        val context = Panel.mainActivity("alice", "secret1").applicationContext
        val packageManager = shadowOf(context.packageManager)
        // The shadow hands back its own PackageInfo, so edits to it are what the app reads on its
        // next launch.
        val installed = packageManager.getInternalMutablePackageInfo(context.packageName)
        Panel.dialog("Update Available")

        installed.versionName = "1.1" // what the update host offers
        Panel.mainActivity("alice", "secret1")
        Panel.dialog("Channels")
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives the update check time to answer; a count of 1 means only the first
        // launch's dialog was shown and none for the matching version.
        assertEquals(1, ShadowDialog.getShownDialogs().count { shadowOf(it as AlertDialog).title == "Update Available" })

        installed.versionName = "1.0"
        val activity = Panel.mainActivity("alice", "secret1")
        val stale = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "novaplayer.apk")
        stale.writeText("the package of an earlier update")
        Panel.dialog("Update Available").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val downloads = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = downloads.query(DownloadManager.Query()).use {
            it.moveToFirst()
            it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
        }
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertEquals("http://updates.example/novaplayer.apk", request.uri.toString())
        // The device's download service: the file lands where the request says, or beside a file
        // already there under a new name, then the broadcast.
        val file = File(request.destination.path!!).let { if (it.exists()) File(it.parent, "novaplayer-1.apk") else it }
        file.parentFile!!.mkdirs()
        file.writeBytes(URL(request.uri.toString()).readBytes())
        fun complete(id: Long) {
            context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            shadowOf(Looper.getMainLooper()).idle()
        }
        val app = shadowOf(activity)

        packageManager.setCanRequestPackageInstalls(true)
        installed.signingInfo = signedBy("cafe")
        // A completion broadcast for another id is ignored and shows no toast.
        complete(id + 1)
        assertEquals(0, ShadowToast.shownToastCount())
        // No archive info is registered for the downloaded file yet, so its signer cannot match
        // the installed one, and the test expects a warning toast and no installer.
        complete(id)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("could not be verified"))
        assertNull(app.nextStartedActivity)

        packageManager.setPackageArchiveInfo(file.absolutePath, PackageInfo().apply {
            packageName = context.packageName
            signingInfo = signedBy("cafe")
        })
        // With archive info naming this package and the same signer, installApk starts the
        // installer on a FileProvider content URI for the file.
        activity.installApk()
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.example.itv_galaxy.fileprovider/downloads/novaplayer.apk", install.data.toString())

        packageManager.setCanRequestPackageInstalls(false)
        // Without permission to request installs, installApk opens the unknown-sources settings
        // screen instead.
        activity.installApk()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextStartedActivity.action)
    }
}
