// The host's part of a Robolectric run of the app, shared by the README start and the tests: the
// stand-in servers on this machine and the settings that point the app at them, the AndroidKeyStore
// stand-in, a browser that follows the app's portal links, and readers of the screen.
package com.example.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.example.MainActivity
import com.example.data.AppDatabase
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

object AppHost {
    val portal = PortalServer().apply { start(0) }
    val ocr = OcrServer().apply { start(0) }

    /** Call before MainActivity starts in each run: a fresh app gets fresh stand-ins and settings. */
    fun prepare(ocrUp: Boolean = true) {
        TestKeyStoreProvider.install()
        // Robolectric's native runtime sets up its JNI constants on first use from whichever thread comes
        // first, keeping that thread's JNIEnv without a lock: two threads at once (pictures decoded on
        // background threads) abort the JVM with "Class not found: java/nio/...". Set them up here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        System.setProperty("snaptext.website_url", portal.url())
        // A closed port stands for the cloud OCR service being down.
        System.setProperty("snaptext.ocr_url", if (ocrUp) ocr.url() else "http://127.0.0.1:9/api/ocr")
        // Runs share the data folder: each starts with no files, as a new install does.
        ApplicationProvider.getApplicationContext<android.app.Application>().filesDir.listFiles()?.forEach { it.deleteRecursively() }
        ReflectionHelpers.getStaticField<AppDatabase?>(AppDatabase::class.java, "INSTANCE")?.close()
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "INSTANCE", null)
        // The view model factory caches the first run's Application; each run has a new one.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        // FileProvider caches the first run's folders; each run has new ones.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** Waits until the app is idle, background work included. */
    fun settle(rule: ComposeTestRule, millis: Long = 1500) {
        rule.waitForIdle()
        Thread.sleep(millis)
        rule.waitForIdle()
    }

    /** The browser: a link the app opened at the portal is fetched and the deep link it redirects to comes back. */
    fun followBrowser(): Intent? {
        val opened = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity ?: return null
        val url = opened.data?.toString() ?: return null
        if (opened.action != Intent.ACTION_VIEW || !url.startsWith(portal.url())) return null
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location") ?: return null
        return Intent(Intent.ACTION_VIEW, Uri.parse(location))
    }

    /**
     * Hands an intent to the running activity, as the system does for a singleTop activity. The
     * launch intent is put back after: ActivityScenario knows its activity by it (else close hangs).
     */
    fun deliver(scenario: ActivityScenario<MainActivity>, intent: Intent) {
        scenario.onActivity {
            val launched = it.intent
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent)
            it.intent = launched
        }
    }

    /** Every text on screen, dialogs included, in tree order. */
    fun texts(rule: ComposeTestRule): List<String> =
        rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }.toList()
        }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
