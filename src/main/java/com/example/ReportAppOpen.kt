/*
 * Records an app_open usage event tagged with the installed version name.
 */
package com.example

import com.example.data.AccountSessionManager

internal suspend fun reportAppOpen(sessionManager: AccountSessionManager) {
    sessionManager.reportUsageEvent("app_open", BuildConfig.VERSION_NAME)
}
