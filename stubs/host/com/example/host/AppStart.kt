// The README's start: Robolectric, the app's host here, launches MainActivity by its launcher
// intent (or by -Dstart.uri deep links, or sharing -Dstart.file), with the stand-ins on this machine,
// lets it settle, clicks the -Dstart.click texts, prints the texts on screen and the notifications,
// and writes a screenshot.
package com.example.host

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        AppHost.prepare()
        // -Dstart.update=LINK: the portal offers version 1.4.0, newer than the app's, at that APK link.
        System.getProperty("start.update")?.let { AppHost.portal.setLatestUpdate("1.4.0", 1004000, it) }
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val file = System.getProperty("start.file")?.let { File(it).absoluteFile }
        if (file != null) {
            // Shared as a sending app does: a content URI (here the app's own FileProvider) that names the file.
            val shared = file.copyTo(File(context.cacheDir, "images/${file.name}"), overwrite = true)
            launch.setAction(Intent.ACTION_SEND).setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension))
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", shared))
                .removeCategory(Intent.CATEGORY_LAUNCHER)
        }
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            AppHost.settle(rule, 3000)
            val steps = System.getProperty("start.uri").orEmpty().split(' ').filter { it.isNotBlank() }.map { "uri:$it" } +
                System.getProperty("start.click").orEmpty().split(';').filter { it.isNotBlank() }
            for (step in steps) {
                if (step.startsWith("uri:")) {
                    AppHost.deliver(scenario, Intent(Intent.ACTION_VIEW, Uri.parse(step.removePrefix("uri:"))))
                } else {
                    rule.onAllNodes(hasText(step) or hasContentDescription(step))[0].performClick()
                }
                AppHost.settle(rule, 3000)
                AppHost.followBrowser()?.let { AppHost.deliver(scenario, it); AppHost.settle(rule, 3000) }
            }
            println("Texts on screen:\n  " + AppHost.texts(rule).joinToString("\n  "))
            val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            println("Notifications:\n  " + notifications.joinToString("\n  ") { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" })
            val png = File(System.getProperty("start.png", "target/start.png"))
            scenario.onActivity { AppHost.screenshot(it, png) }
            println("Screenshot: ${png.absolutePath}")
        }
    }
}
