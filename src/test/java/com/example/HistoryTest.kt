/*
 * Seeds the scans table with a two-page batch and a single scan, each backed by image and
 * thumbnail files, then checks the History and Settings screens against that data. One test covers
 * listing, search, copying, reopening a batch into the scan view model and deleting it. The other
 * switches the theme, reads the storage summary, clears everything and relaunches to confirm that
 * the theme stayed and the history is empty.
 */
package com.example

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import com.example.data.AppDatabase
import com.example.data.PreferencesManager
import com.example.ui.MainViewModel
import com.example.ui.PageScanState
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** J14 History, J15 Settings. A phone-sized screen, so the grid shows two cards a row. */
@Config(qualifiers = "w411dp-h891dp")
class HistoryTest : AppTest() {
    /**
     * Writes a tiny 8 by 8 JPEG under filesDir/scans, creating folders as needed, and returns the
     * file.
     */
    private fun file(name: String) = File(app.filesDir, "scans/$name").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Batch "b" (pages "Alpha one", "Beta two", newest at 3000) and "Gamma three" alone at 2000, each with its image files. */
    private fun insertThree(): List<File> {
        // Image and thumbnail alternate, so scan i uses files[2i] and files[2i+1]; Gamma three,
        // scan 2, gets files[4] and files[5].
        val files = (0..2).flatMap { listOf(file("i$it.jpg"), file("thumbs/t$it.jpg")) }
        fun withFiles(i: Int, s: com.example.data.ScanEntity) = s.copy(imagePath = files[2 * i].path, thumbnailPath = files[2 * i + 1].path)
        insert(
            withFiles(0, scan(1, "Alpha one", 1_000, "b", 0, "apple 1")), withFiles(1, scan(2, "Beta two", 3_000, "b", 1, "banana 2")),
            withFiles(2, scan(3, "Gamma three", 2_000, text = "cherry 3")),
        )
        return files
    }

    /**
     * Keeps only the three seeded titles, in on-screen order.
     */
    private fun titles() = texts().filter { it in listOf("Alpha one", "Beta two", "Gamma three") }

    private fun dao() = AppDatabase.getDatabase(app).scanDao()

    @Test
    fun historyListsSearchesReopensCopiesAndDeletesBatches() {
        completeOnboarding()
        val files = insertThree()
        launch().use { scenario ->
            rule.onNodeWithText("History").performClick()
            settle()
            // The batch is listed once, under its newest page Beta two at 3000, ahead of Gamma
            // three at 2000; Alpha one does not appear on its own.
            assertEquals(listOf("Beta two", "Gamma three"), titles())
            // A batch row ends with its page count.
            assertTrue(texts().toString(), texts().any { it.endsWith(" · 2 pages") })
            rule.onNodeWithContentDescription("Grid view").performClick()
            settle()
            assertEquals(listOf("Beta two", "Gamma three"), titles())
            rule.onNodeWithContentDescription("List view").performClick()

            // The query CHERRY finds Gamma three by its text cherry 3, so the search ignores case
            // and looks beyond titles.
            rule.onNode(hasSetTextAction()).performTextInput("CHERRY")
            settle()
            assertEquals(listOf("Gamma three"), titles())
            rule.onNodeWithContentDescription("Clear Search").performClick()
            settle()
            assertEquals(listOf("Beta two", "Gamma three"), titles())

            rule.onAllNodesWithContentDescription("Copy text")[0].performClick()
            settle()
            // Copying the batch joins its pages in page order with a blank line between them.
            assertEquals("apple 1\n\nbanana 2", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
            assertTrue(texts().toString(), "Copied “Beta two”" in texts())

            rule.onNodeWithText("Beta two").performClick()
            settle()
            lateinit var vm: MainViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
            assertEquals(listOf("apple 1", "banana 2"), vm.pages.value.map { it.result!!.fullText })
            assertTrue(vm.pages.value.all { it.state == PageScanState.DONE })
            // Opening the batch lands on the tapped page, index 1, with both pages already done
            // and no scan counted against the day.
            assertEquals(1, vm.currentPageIndex.value)
            assertTrue(texts().toString(), "Page 2 of 2" in texts() && "banana 2" in texts())
            assertEquals(0, PreferencesManager(app).scansUsedForToday())

            Espresso.pressBack()
            settle()
            // The first Delete scan button belongs to the batch row, which heads the list.
            rule.onAllNodesWithContentDescription("Delete scan")[0].performClick()
            settle()
            rule.onNodeWithText("Delete scan?").assertExists()
            rule.onNodeWithText("Delete").performClick()
            settle()
            assertEquals(listOf("Gamma three"), titles())
            assertEquals(listOf(3L), runBlocking { dao().getAllScans().first() }.map { it.id })
            // Only the batch's four files are gone; Gamma three keeps files[4] and files[5].
            assertEquals(listOf(false, false, false, false, true, true), files.map { it.exists() })
        }
    }

    private fun backgroundIsDark(scenario: androidx.test.core.app.ActivityScenario<MainActivity>): Boolean {
        var pixel = 0
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            pixel = bitmap.getPixel(view.width / 2, view.height / 2)
        }
        // The centre pixel counts as dark when red, green and blue sum below 384; white sums to
        // 765.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128
    }

    @Test
    fun settingsThemeIsAppliedAndKeptAndClearAllEmptiesHistory() {
        completeOnboarding()
        val files = insertThree()
        launch().use { scenario ->
            rule.onNodeWithText("History").performClick()
            settle()
            rule.onNodeWithContentDescription("Settings").performClick()
            settle()
            rule.onNodeWithText("Light").performClick()
            settle()
            assertFalse(backgroundIsDark(scenario))
            rule.onNodeWithText("Dark").performClick()
            settle()
            assertTrue(backgroundIsDark(scenario))
            // The expected size is the total bytes under filesDir/scans divided by 1024 with
            // integer division.
            assertTrue(texts().toString(), "3 scans saved • ${File(app.filesDir, "scans").walk().filter { it.isFile }.sumOf { it.length() } / 1024} KB local storage" in texts())
            rule.onNodeWithText("Clear all scans").performClick()
            settle()
            rule.onNodeWithText("Clear").performClick()
            settle()
            assertTrue(texts().toString(), "0 scans saved • 0 KB local storage" in texts())
            assertTrue(files.none { it.exists() })
        }
        // The relaunch must still draw dark, so the chosen theme outlives the activity.
        launch().use { scenario ->
            assertTrue(backgroundIsDark(scenario))
            rule.onNodeWithText("History").performClick()
            settle()
            rule.onNodeWithText("No scans yet").assertExists()
        }
    }
}
