package com.example.data

import android.content.Context
import java.time.LocalDate

/** App settings and the free-scan count, which starts again at 0 on each new day. */
class PreferencesManager(context: Context) {
    private val prefs = context.getSharedPreferences("snaptext_prefs", Context.MODE_PRIVATE)

    fun isOnboardingCompleted(): Boolean = prefs.getBoolean(KEY_ONBOARDING, false)

    fun setOnboardingCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_ONBOARDING, completed).apply()
    }

    fun getThemeMode(): AppThemeMode =
        runCatching { AppThemeMode.valueOf(prefs.getString(KEY_THEME, null) ?: "") }.getOrDefault(AppThemeMode.SYSTEM)

    fun setThemeMode(mode: AppThemeMode) {
        prefs.edit().putString(KEY_THEME, mode.name).apply()
    }

    fun scansUsedForToday(): Int =
        if (prefs.getString(KEY_SCAN_DAY, null) == today()) prefs.getInt(KEY_SCAN_COUNT, 0) else 0

    fun incrementScansUsedForToday() {
        prefs.edit().putString(KEY_SCAN_DAY, today()).putInt(KEY_SCAN_COUNT, scansUsedForToday() + 1).apply()
    }

    private fun today() = LocalDate.now().toString()

    private companion object {
        const val KEY_ONBOARDING = "onboarding_completed"
        const val KEY_THEME = "theme_mode"
        const val KEY_SCAN_DAY = "scan_count_day"
        const val KEY_SCAN_COUNT = "scan_count"
    }
}
