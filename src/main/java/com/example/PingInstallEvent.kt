/*
 * Suspending wrapper that forwards the install-event ping to the session manager.
 */
package com.example

import com.example.data.AccountSessionManager

suspend fun pingInstallEvent(sessionManager: AccountSessionManager) {
    sessionManager.pingInstallEvent()
}
