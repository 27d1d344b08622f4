/*
 * Drives account, plan and usage features end to end through the Compose UI of a launched
 * MainActivity, while the portal object records every HTTP call the app makes. Tests take the size
 * of that call log before acting and count matching entries after it, so calls from earlier
 * launches in the same test are left out. connect and startConnecting walk the settings screens,
 * and the redirect from followBrowser is handed back to the activity as a deep link to finish
 * signing in.
 */
package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.host.AppHost
import com.example.ocr.SampleDocumentType
import com.example.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J12 daily limit and premium, J16 connect, J17 account upkeep, J18 plans, J19 usage reports. */
class AccountTest : AppTest() {
    private val portal = AppHost.portal

    /**
     * Each call is flattened to method, path and body separated by spaces and matched by
     * substring, so a trailing space in the pattern, as in the DELETE /api/app-session check,
     * excludes longer paths such as /api/app-session/account.
     */
    private fun calls(from: Int, what: String) = portal.calls().drop(from).map { "${it.method} ${it.path} ${it.body}" }.filter { what in it }

    /**
     * waitUntil fails the test if the text is not on screen within 15 seconds.
     */
    private fun wait(text: String) = rule.waitUntil(15_000) { text in texts() }

    /** Connects: the browser's redirect is handed back as the deep link. */
    private fun connect(scenario: ActivityScenario<MainActivity>) {
        startConnecting()
        AppHost.deliver(scenario, AppHost.followBrowser()!!)
        wait("reader@example.com")
    }

    /** Home -> Settings -> Account -> Connect account. */
    private fun startConnecting() {
        rule.onNodeWithContentDescription("Settings").performClick()
        settle(300)
        rule.onNodeWithText("Account").performClick()
        settle(300)
        rule.onNodeWithText("Connect account").performClick()
        settle(300)
    }

    /**
     * nextStartedActivity removes the intent it returns, so each started activity is read once; a
     * start that is not ACTION_VIEW yields null.
     */
    private fun openedLink(): String? = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    private fun scanInvoice(scenario: ActivityScenario<MainActivity>) {
        // Picks the sample straight through the view model instead of the picker screens, then
        // presses Extract text once the preview shows it.
        scenario.onActivity { ViewModelProvider(it)[MainViewModel::class.java].onSamplePicked(SampleDocumentType.INVOICE, it) }
        wait("Extract text")
        rule.onNodeWithText("Extract text").performClick()
        settle(300)
    }

    @Test
    fun connectShowsTheAccountAndACodeWithNoConnectionStartedIsRefused() {
        completeOnboarding()
        launch().use { scenario ->
            AppHost.deliver(scenario, Intent(Intent.ACTION_VIEW, Uri.parse("snaptext://auth/callback?code=stray")))
            wait("Start the connection from the SnapText app and try again.")
            rule.onNodeWithText("OK").performClick()
            settle(300)
            startConnecting()
            // peekNextStartedActivity leaves the browser intent queued, unlike openedLink.
            val link = shadowOf(app).peekNextStartedActivity().dataString!!
            assertTrue(link, link.startsWith(portal.url() + "/app-connect?challenge="))
            AppHost.deliver(scenario, AppHost.followBrowser()!!)
            wait("reader@example.com")
            assertTrue(texts().containsAll(listOf("Test Reader", "Plan: free (inactive)", "Sign out")))
        }
    }

    @Test
    fun aCodeThatStartedTheAppIsNotExchangedAgainWhenTheScreenTurns() {
        completeOnboarding()
        launch().use { startConnecting() }
        // The second launch is started by the redirect itself, its class set so it reaches
        // MainActivity; recreate then mimics a rotation, after which the code must not be
        // exchanged again and bring up the refusal message.
        launch(AppHost.followBrowser()!!.setClass(app, MainActivity::class.java)).use { scenario ->
            wait("reader@example.com")
            scenario.recreate()
            settle()
            assertTrue(texts().toString(), "Start the connection from the SnapText app and try again." !in texts())
        }
    }

    @Test
    fun savedSessionIsRefreshedOnStartAndDroppedOn401() {
        completeOnboarding()
        launch().use { connect(it) }
        val before = portal.calls().size
        launch().use {
            // A launch with a saved session makes exactly one session fetch and one version
            // report; the pattern stops inside the body, so anything after the versionName field
            // does not matter.
            assertEquals(1, calls(before, "GET /api/app-session").size)
            assertEquals(1, calls(before, "POST /api/app-session/version {\"versionName\":\"1.3.2\"").size)
            rule.onNodeWithContentDescription("Settings").performClick()
            settle(300)
            rule.onNodeWithText("Account").performClick()
            wait("Test Reader")
        }
        portal.expireSessions()
        launch().use {
            rule.onNodeWithContentDescription("Settings").performClick()
            settle(300)
            rule.onNodeWithText("Account").performClick()
            wait("Connect account")
        }
        val afterExpiry = portal.calls().size
        // Once the expired session has been dropped, a later launch makes no session calls at all.
        launch().use { assertTrue(calls(afterExpiry, "/api/app-session").isEmpty()) }
    }

    @Test
    fun signOutAndDeleteClearTheAccount() {
        completeOnboarding()
        launch().use { scenario ->
            connect(scenario)
            val before = portal.calls().size
            rule.onNodeWithText("Sign out").performClick()
            wait("Connect account")
            assertEquals(portal.url() + "/logout", openedLink())
            assertEquals(texts().toString(), "Signed out of SnapText.", ShadowToast.getTextOfLatestToast())
            assertEquals(1, calls(before, "DELETE /api/app-session ").size)
            rule.onNodeWithText("Connect account").performClick()
            settle(300)
            AppHost.deliver(scenario, AppHost.followBrowser()!!)
            wait("Delete account")
            rule.onNodeWithText("Delete account").performClick()
            settle(300)
            // Delete is the confirm button of the dialog opened by Delete account.
            rule.onNodeWithText("Delete").performClick()
            wait("Connect account")
            assertEquals(1, calls(before, "DELETE /api/app-session/account").size)
        }
    }

    @Test
    fun aPlanOpensAnHttpsCheckoutAndTheAccountStaysFree() {
        completeOnboarding()
        launch().use { scenario ->
            connect(scenario)
            rule.onNodeWithText("Yearly").performClick()
            settle()
            val link = openedLink()!!
            assertTrue(link, link.startsWith("https://") && link.endsWith("plan=yearly"))
            rule.onNodeWithText("Test upgrade").performClick()
            settle()
            // Pressing Test upgrade does not change the plan shown; it stays free and inactive.
            assertTrue(texts().toString(), "Plan: free (inactive)" in texts())
        }
    }

    @Test
    fun freeScansStopAtTheLimitWithThePlansAndAPaidAccountIsNotCountedAndReportsReachThePortal() {
        // No completeOnboarding here; the Get started button finishes onboarding through the UI.
        val before = portal.calls().size
        launch().use { scenario ->
            rule.onNodeWithText("Get started").performClick()
            repeat(3) { n ->
                scanInvoice(scenario)
                // Each scan is awaited until the portal has logged its scan_success report, n + 1
                // after the n-th pass, so the fourth scan starts with today's count at 3.
                rule.waitUntil(30_000) { calls(before, "scan_success").size == n + 1 }
            }
            scanInvoice(scenario)
            wait("Daily limit reached")
            assertTrue(texts().containsAll(listOf("You've used today's 3 free scans. Upgrade to Premium for unlimited scans.", "Monthly", "$4.99")))
            rule.onNodeWithText("Not now").performClick()
            settle(300)
            scenario.onActivity { ViewModelProvider(it)[MainViewModel::class.java].handleBack() }
            settle(300)
            connect(scenario)
        }
        // setPaid is undone in finally so a failing assertion does not leave the shared portal
        // paid for later tests.
        portal.setPaid(true)
        try {
            launch().use { scenario ->
                rule.waitUntil(10_000) { calls(before, "GET /api/app-session").size == 1 }
                settle()
                scanInvoice(scenario)
                // Four reports in all: the three free scans plus this one, with no limit dialog
                // although today's count already stands at 3.
                rule.waitUntil(30_000) { calls(before, "scan_success").size == 4 }
                assertTrue("Daily limit reached" !in texts())
            }
        } finally {
            portal.setPaid(false)
        }
        assertEquals(1, calls(before, "POST /api/app-install-ping").size)
        // Two launches in this test give two app_open reports but only one install ping.
        assertEquals(2, calls(before, "app_open").size)
    }
}
