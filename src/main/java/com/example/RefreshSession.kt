/*
 * Refreshes the connected account and the update-related flags held in Compose MutableState
 * holders. Session manager calls run on the IO dispatcher, while the download flags are read from
 * notification state.
 */
package com.example

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.AccountSessionManager
import com.example.data.SnapTextAccount
import com.example.util.SnapTextNotifications

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshSession(
    context: Context,
    sessionManager: AccountSessionManager,
    connectedAccount: MutableState<SnapTextAccount?>,
    updateDownloaded: MutableState<Boolean>,
    updateDownloadInProgress: MutableState<Boolean>,
    availableUpdate: MutableState<AppUpdateInfo?>,
) {
    // Any exception from the refresh is caught and becomes null, so the UI shows no connected
    // account instead of the error propagating.
    connectedAccount.value = runCatching {
        withContext(Dispatchers.IO) { sessionManager.refreshAccount() }
            // A failed version report must not discard the refreshed account.
            ?.also { runCatching { withContext(Dispatchers.IO) { sessionManager.reportInstalledVersion(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE) } } }
    }.getOrNull()
    updateDownloaded.value = SnapTextNotifications.hasCompletedDownload(context)
    updateDownloadInProgress.value = SnapTextNotifications.isDownloadRunning(context)
    // An update already found is kept, and the lookup runs only while none is stored.
    if (availableUpdate.value == null) {
        availableUpdate.value = fetchLatestAppUpdate(context)
    }
}
