/*
 * Base class for the Robolectric UI tests: it resets the host before each test, launches
 * MainActivity and offers helpers to wait, read screen text, skip onboarding and seed the scans
 * table.
 */
package com.example

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.ScanEntity
import com.example.host.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as its host does: MainActivity by its launcher intent, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule, since ActivityScenario starts the activity and the rule only finds and drives
     * its Compose nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun prepareHost() = AppHost.prepare()

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also { settle() }

    fun settle(millis: Long = 1500) = AppHost.settle(rule, millis)

    fun texts() = AppHost.texts(rule)

    /**
     * commit writes synchronously, so the flag is stored before the next launch reads it.
     */
    fun completeOnboarding() = app.getSharedPreferences("snaptext_prefs", 0).edit().putBoolean("onboarding_completed", true).commit()

    /**
     * The image file name is 1-based, so page 0 gives page_1.jpg; the text defaults to the title,
     * and its length is stored alongside it.
     */
    fun scan(id: Long, title: String, time: Long, batch: String? = null, page: Int = 0, text: String = title) = ScanEntity(
        id, title, text, null, null, "page_${page + 1}.jpg", time, text.length, 1, 1, "", "", "", "", batch, page, 1,
    )

    fun insert(vararg scans: ScanEntity) = runBlocking {
        scans.forEach { AppDatabase.getDatabase(app).scanDao().insertScan(it) }
    }
}
