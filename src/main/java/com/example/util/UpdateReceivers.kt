package com.example.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Turns the update download's progress notice into its result notice when DownloadManager finishes. */
class DownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SnapTextNotifications.handleDownloadComplete(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L))
    }
}

/** Posts the "updated" notice when this app's package was replaced by a newer version. */
class PackageReplacedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SnapTextNotifications.notifyInstalledVersionIfChanged(context, packageReplaced = true)
    }
}
