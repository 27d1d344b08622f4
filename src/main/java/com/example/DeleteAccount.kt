/*
 * Suspending wrapper that passes account deletion to the given session manager.
 */
package com.example

import com.example.data.AccountSessionManager

suspend fun deleteAccount(sessionManager: AccountSessionManager) {
    sessionManager.deleteAccount()
}
