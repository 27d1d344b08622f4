/*
 * Returns the session manager's refreshed account, or null when it yields none.
 */
package com.example

import com.example.data.AccountSessionManager
import com.example.data.SnapTextAccount

internal suspend fun fetchAccount(sessionManager: AccountSessionManager): SnapTextAccount? {
    return sessionManager.refreshAccount()
}
