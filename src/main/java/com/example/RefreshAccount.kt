/*
 * Suspending wrapper that passes through the session manager's refreshed account, which may be
 * null.
 */
package com.example

import com.example.data.AccountSessionManager
import com.example.data.SnapTextAccount

suspend fun refreshAccount(sessionManager: AccountSessionManager): SnapTextAccount? {
    return sessionManager.refreshAccount()
}
