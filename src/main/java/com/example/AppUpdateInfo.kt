/*
 * Carries one app release's version name, numeric code and APK download URL.
 */
package com.example

internal data class AppUpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val apkUrl: String,
)
