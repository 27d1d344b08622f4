/*
 * Sends this build's version name and code to the session manager.
 */
package com.example

import com.example.data.AccountSessionManager

suspend fun reportInstalledVersion(sessionManager: AccountSessionManager) {
    sessionManager.reportInstalledVersion(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
}
