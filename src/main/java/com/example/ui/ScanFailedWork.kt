/*
 * Reports a failed scan: it posts a notification, then marks the page at index FAILED with a
 * readable message.
 */
package com.example.ui

import android.content.Context
import com.example.util.SnapTextNotifications

/**
 * Posts the failure notification and marks the page failed with the
 * error message.
 */
internal class ScanFailedWork(
    private val context: Context,
    private val model: MainViewModel,
    private val index: Int,
    private val e: Exception
) {
    suspend operator fun invoke() {
        // Falls back to a fixed hint when the exception has no localized message.
        val message = e.localizedMessage ?: "Failed to read text. Please check image quality."
        SnapTextNotifications.showScanFailed(context.applicationContext)
        // Copying keeps the page's other fields, such as its bitmap.
        model.updatePage(index) {
            it.copy(
                state = PageScanState.FAILED,
                errorMessage = message
            )
        }
    }
}
