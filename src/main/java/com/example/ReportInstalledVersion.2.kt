package com.example

import com.example.data.AccountSessionManager

suspend fun reportInstalledVersion(sessionManager: AccountSessionManager) {
    // The version name and numeric code are literals here, so change both together.
    sessionManager.reportInstalledVersion(
        "1.3.2",
        1003002,
    )
}
