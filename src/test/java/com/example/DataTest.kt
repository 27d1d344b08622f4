/*
 * Checks the scans table through its DAO and the daily scan counter in preferences, neither of
 * them through an activity.
 */
package com.example

import com.example.data.AppDatabase
import com.example.data.PreferencesManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The data layer the jobs rest on: the scans table through Room, and the per-day scan count. */
class DataTest : AppTest() {
    @Test
    fun scansRoundTripThroughTheDatabase() = runBlocking {
        val dao = AppDatabase.getDatabase(app).scanDao()
        val id = dao.insertScan(scan(0, "First", 1_000, "b", 1).copy(imagePath = "/x.jpg"))
        dao.insertScan(scan(0, "Second", 2_000, "b", 0))
        dao.insertScan(scan(0, "Alone", 3_000))
        // Rows come back newest time first: 3000, then 2000, then 1000.
        assertEquals(listOf("Alone", "Second", "First"), dao.getAllScans().first().map { it.title })
        assertEquals("/x.jpg", dao.getScanById(id)!!.imagePath)
        // Within a batch the order is by page index, so Second (page 0) comes before First (page
        // 1) even though it is newer.
        assertEquals(listOf("Second", "First"), dao.getScansByBatchId("b").map { it.title })
        dao.deleteByBatchId("b")
        assertEquals(listOf("Alone"), dao.getAllScans().first().map { it.title })
        assertNull(dao.getScanById(id))
        // Deleting batch b removes both of its rows, leaving only Alone.
        assertEquals(1, dao.getScanCount())
    }

    @Test
    fun dailyScanCountStartsAtZeroOnANewDay() {
        val prefs = PreferencesManager(app)
        prefs.incrementScansUsedForToday()
        prefs.incrementScansUsedForToday()
        assertEquals(2, prefs.scansUsedForToday())
        // Backdating the stored day makes the saved count of 2 read as 0, and the next increment
        // starts again from 1.
        app.getSharedPreferences("snaptext_prefs", 0).edit().putString("scan_count_day", "2000-01-01").commit()
        assertEquals(0, prefs.scansUsedForToday())
        prefs.incrementScansUsedForToday()
        assertEquals(1, prefs.scansUsedForToday())
    }
}
