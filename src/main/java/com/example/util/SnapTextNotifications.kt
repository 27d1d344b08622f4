/*
 * Builds and posts the app's notifications on two channels, and tracks one update download in a
 * private SharedPreferences file. enqueueUpdate hands an APK URL to the system DownloadManager,
 * stores the returned id and version, and shows an ongoing progress notice. handleDownloadComplete
 * later checks a finished id against the stored one and replaces that notice with a success or
 * failure notice under the same notification id. hasCompletedDownload, isDownloadRunning and
 * completedDownloadUri all query that same stored id. The prefs also throttle update-available
 * alerts and detect a change of installed version.
 */
package com.example.util

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.BuildConfig
import com.example.MainActivity
import com.example.R

/**
 * Centralized notification creation for app updates and text-extraction work.
 */
object SnapTextNotifications {
    /**
     * On API 26 and later a notification posted to a channel that does not exist yet is not shown,
     * which is why every posting method calls ensureChannels first.
     */
    const val CHANNEL_UPDATES = "snaptext_updates"
    const val CHANNEL_SCANNING = "snaptext_scanning"

    /**
     * Every method here opens this one prefs file by name, so all update state below lives
     * together.
     */
    private const val PREFS = "snaptext_update_state"
    private const val KEY_UPDATE_VERSION = "active_update_version"
    private const val KEY_INSTALLED_VERSION = "last_observed_installed_version"
    private const val KEY_NOTIFIED_VERSION = "last_notified_update_version"
    private const val KEY_NOTIFIED_AT = "last_notified_update_at"
    /**
     * A missing value is read back as -1, and any negative id means no download is tracked.
     */
    private const val KEY_DOWNLOAD_ID = "active_update_download_id"

    /**
     * These ids double as PendingIntent request codes. Progress and result of a download share
     * NOTIFICATION_UPDATE, and every scan state shares NOTIFICATION_SCAN, so each new post
     * replaces the previous one.
     */
    private const val NOTIFICATION_UPDATE = 4101
    private const val NOTIFICATION_SCAN = 4102
    private const val NOTIFICATION_UPDATE_AVAILABLE = 4103
    private const val NOTIFICATION_UPDATE_INSTALLED = 4105

    /**
     * Creating a channel that already exists is allowed and does not change its importance, so
     * calling this before every post is cheap and keeps any importance change the user made.
     */
    fun ensureChannels(context: Context) {
        // Channels exist only from API 26; older versions rely on the priority set on each
        // builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val updates = NotificationChannel(
            CHANNEL_UPDATES,
            "App updates",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "New versions, download progress, and installation status"
        }
        val scanning = NotificationChannel(
            CHANNEL_SCANNING,
            "Text extraction",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Progress and results while SnapText extracts text"
            setShowBadge(false)
        }
        manager.createNotificationChannel(updates)
        manager.createNotificationChannel(scanning)
    }

    /**
     * Callers pass their notification id as the request code, so PendingIntents for different
     * notifications stay separate. CLEAR_TOP together with SINGLE_TOP reuses an existing
     * MainActivity instead of stacking a new one.
     */
    private fun appPendingIntent(context: Context, requestCode: Int): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** Posts an "updated" notification when the package was replaced or the stored installed version differs. */
    fun notifyInstalledVersionIfChanged(context: Context, packageReplaced: Boolean = false) {
        ensureChannels(context)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Null means no version was ever stored, so on a fresh install nothing is posted unless
        // packageReplaced is true.
        val previous = prefs.getString(KEY_INSTALLED_VERSION, null)
        // A stored "1.3.1" posts the notice. A stored "1.3.2" posts nothing. A null value posts
        // only when packageReplaced is passed.
        if (packageReplaced || (previous != null && previous != BuildConfig.VERSION_NAME)) {
            val notification = NotificationCompat.Builder(context, CHANNEL_UPDATES)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("SnapText updated successfully")
                .setContentText("You're now using SnapText 1.3.2.")
                .setContentIntent(appPendingIntent(context, NOTIFICATION_UPDATE_INSTALLED))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
            NotificationManagerCompat.from(context).notify(NOTIFICATION_UPDATE_INSTALLED, notification)
        }
        // The value is written on every call, so a version change is reported once and later calls
        // find a match.
        prefs.edit().putString(KEY_INSTALLED_VERSION, BuildConfig.VERSION_NAME).apply()
    }

    fun notifyUpdateAvailable(context: Context, version: String) {
        ensureChannels(context)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val alreadyNotifiedVersion = prefs.getString(KEY_NOTIFIED_VERSION, null)
        val lastNotifiedAt = prefs.getLong(KEY_NOTIFIED_AT, 0L)
        // 24 × 60 × 60 × 1000 = 86,400,000 ms.
        val dayMs = 24L * 60L * 60L * 1000L
        // Only a repeat of the same version within a day is suppressed, and a different version
        // always posts. If "2.0" was notified at time T, a call with "2.0" at T+5h returns here,
        // but one at T+25h posts again.
        if (alreadyNotifiedVersion == version && System.currentTimeMillis() - lastNotifiedAt < dayMs) {
            return
        }

        // The throttle state is saved before the notification is built, so the call counts as
        // notified even if posting later fails.
        prefs.edit()
            .putString(KEY_NOTIFIED_VERSION, version)
            .putLong(KEY_NOTIFIED_AT, System.currentTimeMillis())
            .apply()

        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .setData(Uri.parse("snaptext://update"))
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_UPDATE_AVAILABLE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_UPDATES)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("SnapText update available")
            .setContentText("Version $version is ready. Tap to review the update.")
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    "SnapText $version is available. Open the app to review and download the update."
                )
            )
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_UPDATE_AVAILABLE, notification)
    }

    /**
     * Returns true only when the status is STATUS_SUCCESSFUL and DownloadManager can still resolve
     * a file URI. A row that no longer exists gives an empty cursor and false.
     */
    fun hasCompletedDownload(context: Context): Boolean {
        val downloadId = activeDownloadId(context)
        if (downloadId < 0) return false
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // use closes the cursor even when the block returns early.
        manager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
            if (!cursor.moveToFirst()) return false
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            return status == DownloadManager.STATUS_SUCCESSFUL &&
                manager.getUriForDownloadedFile(downloadId) != null
        }
    }

    /**
     * A paused download counts as running. A failed or successful download, or a missing row,
     * gives false.
     */
    fun isDownloadRunning(context: Context): Boolean {
        val downloadId = activeDownloadId(context)
        if (downloadId < 0) return false
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
            if (!cursor.moveToFirst()) return false
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            return status in listOf(
                DownloadManager.STATUS_PENDING,
                DownloadManager.STATUS_RUNNING,
                DownloadManager.STATUS_PAUSED
            )
        }
    }

    fun enqueueUpdate(context: Context, apkUrl: String, version: String): Long {
        // Rejects a non-HTTPS link with IllegalArgumentException before any download or prefs
        // state changes.
        require(apkUrl.startsWith("https://")) { "The update link must use HTTPS." }
        ensureChannels(context)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val previousDownloadId = prefs.getLong(KEY_DOWNLOAD_ID, -1L)
        // Removing the earlier download cancels it and deletes its file. runCatching ignores an
        // error from an id DownloadManager no longer knows.
        if (previousDownloadId >= 0) {
            runCatching { manager.remove(previousDownloadId) }
        }

        // The file goes into the app's own external Downloads directory under a per-version name,
        // so version "2.0" becomes snaptext-update-2.0.apk. Metered networks are allowed, roaming
        // is not.
        val request = DownloadManager.Request(Uri.parse(apkUrl))
            .setTitle("SnapText $version")
            .setDescription("Downloading app update")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(false)
            .setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                "snaptext-update-$version.apk"
            )

        val downloadId = manager.enqueue(request)
        // The stored id is the only one handleDownloadComplete will act on, so it must be written
        // after enqueue returns.
        prefs.edit()
            .putLong(KEY_DOWNLOAD_ID, downloadId)
            .putString(KEY_UPDATE_VERSION, version)
            .putString(KEY_INSTALLED_VERSION, BuildConfig.VERSION_NAME)
            .apply()

        // An indeterminate progress bar (0, 0, true) on an ongoing notification that the user
        // cannot swipe away. It stays until handleDownloadComplete cancels it and reposts under
        // the same id.
        val notification = NotificationCompat.Builder(context, CHANNEL_UPDATES)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("SnapText update downloading")
            .setContentText("Downloading version $version. You can keep using SnapText.")
            .setContentIntent(appPendingIntent(context, NOTIFICATION_UPDATE))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_UPDATE, notification)
        return downloadId
    }

    /**
     * Gives -1 when nothing has been enqueued.
     */
    fun activeDownloadId(context: Context): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_DOWNLOAD_ID, -1L)

    /**
     * Gives the downloaded file's URI only for STATUS_SUCCESSFUL, and null for any other status, a
     * missing row or no tracked id.
     */
    fun completedDownloadUri(context: Context): Uri? {
        val downloadId = activeDownloadId(context)
        if (downloadId < 0) return null
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
            if (!cursor.moveToFirst()) return null
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            return if (status == DownloadManager.STATUS_SUCCESSFUL) {
                manager.getUriForDownloadedFile(downloadId)
            } else {
                null
            }
        }
    }

    /**
     * The ongoing "started" notice shares NOTIFICATION_SCAN with the completed and failed notices,
     * so either result replaces it and it cannot linger.
     */
    fun showScanStarted(context: Context) {
        ensureChannels(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_SCANNING)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Extracting text")
            .setContentText("SnapText is processing your image.")
            .setContentIntent(appPendingIntent(context, NOTIFICATION_SCAN))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_SCAN, notification)
    }

    fun showScanCompleted(context: Context, wordCount: Int) {
        ensureChannels(context)
        // A count of 1 takes the singular form, while 0 reads "Extracted 0 words".
        val description = if (wordCount == 1) {
            "Extracted 1 word. Your result is ready in SnapText."
        } else {
            "Extracted $wordCount words. Your result is ready in SnapText."
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_SCANNING)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Text extraction complete")
            .setContentText(description)
            .setContentIntent(appPendingIntent(context, NOTIFICATION_SCAN))
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_SCAN, notification)
    }

    fun showScanFailed(context: Context) {
        ensureChannels(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_SCANNING)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Text extraction needs attention")
            .setContentText("SnapText couldn't finish this scan. Open the app to retry.")
            .setContentIntent(appPendingIntent(context, NOTIFICATION_SCAN))
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_SCAN, notification)
    }

    /**
     * Receives the id of a finished download and turns the progress notice into a result notice.
     */
    internal fun handleDownloadComplete(context: Context, completedId: Long) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val activeId = prefs.getLong(KEY_DOWNLOAD_ID, -1L)
        // Completions of any other download are ignored, and so is every completion when no id is
        // stored (-1).
        if (completedId != activeId) return
        // The ongoing progress notice is cancelled before the result is posted under the same id,
        // and also when the download's row is gone (cancelled by the user) and nothing is posted.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_UPDATE)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val status = manager.query(DownloadManager.Query().setFilterById(completedId)).use { cursor ->
            if (!cursor.moveToFirst()) return
            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
        }
        // Falls back to "latest" when no version was stored, and the elvis covers the nullable
        // return type.
        val version = prefs.getString(KEY_UPDATE_VERSION, "latest") ?: "latest"
        val successful = status == DownloadManager.STATUS_SUCCESSFUL
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Only a successful download gets the install data URI. A failure just opens the app.
        if (successful) {
            intent.setData(Uri.parse("snaptext://update-install"))
        }
        // This code differs from NOTIFICATION_UPDATE, which the progress notice used as its
        // request code, so the two PendingIntents are not merged.
        val requestCode = 4104
        val contentIntent = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_UPDATES)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(if (successful) "Update ready to install" else "Update download failed")
            .setContentText(
                if (successful) {
                    "SnapText $version has downloaded. Tap to continue installation."
                } else {
                    "SnapText couldn't download the update. Open the app to try again."
                }
            )
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_UPDATE, notification)
    }
}
