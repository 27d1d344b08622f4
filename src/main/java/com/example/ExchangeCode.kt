/*
 * Suspending wrapper that returns the SnapTextAccount the session manager yields for a code.
 */
package com.example

import com.example.data.AccountSessionManager
import com.example.data.SnapTextAccount

suspend fun exchangeCode(sessionManager: AccountSessionManager, code: String): SnapTextAccount {
    return sessionManager.exchangeCode(code)
}
