package com.example

import android.content.Context
import com.example.data.AccountSessionManager
import com.example.util.SnapTextNotifications
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Asks the account service for the latest release. Gives it only when it is newer than this build
 * (and posts the update-available notice); null when not newer or on any failure.
 */
internal suspend fun fetchLatestAppUpdate(context: Context): AppUpdateInfo? = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder().url("${AccountSessionManager.WEBSITE_URL}/api/app-update/latest").get().build()
        val json = OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            JSONObject(response.body?.string().orEmpty())
        }
        val update = AppUpdateInfo(
            versionName = json.getString("versionName"),
            versionCode = json.getInt("versionCode"),
            apkUrl = json.getString("apkUrl"),
        )
        if (update.versionCode <= BuildConfig.VERSION_CODE) return@withContext null
        SnapTextNotifications.notifyUpdateAvailable(context, update.versionName)
        update
    } catch (e: Exception) {
        null
    }
}
