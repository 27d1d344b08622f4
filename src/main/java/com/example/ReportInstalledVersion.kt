package com.example

import com.example.data.AccountSessionManager

suspend fun reportInstalledVersion(sessionManager: AccountSessionManager) {
    // Same version name and code that refreshSession reports after a successful refresh.
    sessionManager.reportInstalledVersion("1.3.2", 1003002)
}
