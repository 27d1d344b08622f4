package com.example

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import org.junit.Assert.assertTrue
import org.junit.Test

/** J1 start, J2 Home, J23 back. */
class StartTest : AppTest() {
    @Test
    fun firstStartShowsOnboardingThenHomeAndLaterStartsOpenHome() {
        launch().use {
            rule.onNodeWithText("Get started").assertExists().performClick()
            settle()
            rule.onNodeWithText("Scan a document").assertExists()
        }
        launch().use {
            settle()
            rule.onNodeWithText("Get started").assertDoesNotExist()
            rule.onNodeWithText("Scan a document").assertExists()
        }
    }

    @Test
    fun homeShowsNewestScanOfEachBatchThreeAtMostAndScansLeft() {
        completeOnboarding()
        insert(
            scan(1, "Batch A page 1", 1_000, "a", 0), scan(2, "Batch A page 2", 5_000, "a", 1),
            scan(3, "Single old", 2_000), scan(4, "Single new", 4_000), scan(5, "Single newest", 6_000),
        )
        launch().use {
            val shown = texts()
            assertTrue(shown.toString(), shown.containsAll(listOf("Single newest", "Batch A page 2", "Single new", "3 scans left today")))
            assertTrue(shown.toString(), "Batch A page 1" !in shown && "Single old" !in shown)
        }
    }

    @Test
    fun backWalksTheStackThenHomeThenLeaves() {
        completeOnboarding()
        launch().use { scenario ->
            rule.onNodeWithText("History").performClick()
            settle()
            rule.onNodeWithContentDescription("Settings").performClick()
            settle()
            rule.onNodeWithText("Clear all scans").assertExists()
            Espresso.pressBack()
            settle()
            rule.onNodeWithText("No scans yet").assertExists()
            Espresso.pressBack()
            settle()
            rule.onNodeWithText("Scan a document").assertExists()
            Espresso.pressBackUnconditionally()
            settle()
            var finishing = false
            scenario.onActivity { finishing = it.isFinishing }
            assertTrue(finishing)
        }
    }
}
