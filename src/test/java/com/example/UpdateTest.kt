package com.example

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

/** J20 app update, J21 updated notice. */
class UpdateTest : AppTest() {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val downloads get() = Shadow.extract<ShadowDownloadManager>(app.getSystemService(DownloadManager::class.java))

    private fun titles() = notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /** Opens the update link and taps Download. */
    private fun download(scenario: ActivityScenario<MainActivity>) {
        AppHost.deliver(scenario, link("snaptext://update"))
        settle(300)
        rule.onNodeWithText("Download").performClick()
        settle(300)
    }

    /** The download manager's broadcast for the first download. */
    private fun completeDownload() = app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))

    @After
    fun withdrawUpdate() = AppHost.portal.setLatestUpdate(null, 0, null)

    @Test
    fun newerVersionIsNotifiedDownloadedAndHandedToTheInstaller() {
        completeOnboarding()
        AppHost.portal.setLatestUpdate("1.4.0", 1004000, "https://downloads.example/snaptext-1.4.0.apk")
        launch().use { scenario ->
            assertEquals(listOf("SnapText update available"), titles())
            AppHost.deliver(scenario, link("snaptext://update"))
            settle(300)
            assertTrue(texts().toString(), "SnapText 1.4.0 is ready to download." in texts())
            rule.onNodeWithText("Download").performClick()
            settle(300)
            assertEquals(1, downloads.requestCount)
            assertTrue(titles().toString(), "SnapText update downloading" in titles())
            val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(downloads.getRequest(0))
            assertEquals("https://downloads.example/snaptext-1.4.0.apk", request.uri.toString())
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
            completeDownload()
            settle(300)
            assertTrue(titles().toString(), "Update ready to install" in titles() && "SnapText update downloading" !in titles())
            AppHost.deliver(scenario, link("snaptext://update-install"))
            settle(300)
            val install = shadowOf(app).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals(DownloadManager(app).getUriForDownloadedFile(0), install.data)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }

    @Test
    fun aDownloadCancelledOutsideTheAppTakesItsProgressNoticeAway() {
        completeOnboarding()
        AppHost.portal.setLatestUpdate("1.4.0", 1004000, "https://downloads.example/snaptext-1.4.0.apk")
        launch().use { scenario ->
            download(scenario)
            app.getSystemService(DownloadManager::class.java)!!.remove(0L)
            completeDownload()
            settle(300)
            assertTrue(titles().toString(), "SnapText update downloading" !in titles())
        }
    }

    @Test
    fun noNewerVersionGivesNothingAndAnHttpLinkIsRefused() {
        completeOnboarding()
        AppHost.portal.setLatestUpdate("1.3.2", 1003002, "https://downloads.example/snaptext-1.3.2.apk")
        launch().use { assertTrue(titles().isEmpty()) }
        AppHost.portal.setLatestUpdate("1.4.0", 1004000, "http://downloads.example/snaptext-1.4.0.apk")
        launch().use { scenario ->
            download(scenario)
            assertTrue(texts().toString(), "The update link must use HTTPS." in texts())
            assertEquals(0, downloads.requestCount)
        }
    }

    @Test
    fun olderStoredVersionAndPackageReplacedGiveTheUpdatedNotice() {
        completeOnboarding()
        launch().use { assertTrue(titles().isEmpty()) }
        app.getSharedPreferences("snaptext_update_state", 0).edit().putString("last_observed_installed_version", "1.3.1").commit()
        launch().use { assertEquals(listOf("SnapText updated successfully"), titles()) }
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        launch().use { assertTrue(titles().isEmpty()) }
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        settle(300)
        assertEquals(listOf("SnapText updated successfully"), titles())
    }
}
