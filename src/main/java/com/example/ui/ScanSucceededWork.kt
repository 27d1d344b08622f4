package com.example.ui

import android.content.Context
import android.graphics.Bitmap
import com.example.ocr.OcrResult
import com.example.util.SnapTextNotifications

/**
 * Applies a successful OCR run to the page, refreshes storage figures, and
 * posts the completion notification.
 */
internal class ScanSucceededWork(
    private val model: MainViewModel,
    private val index: Int,
    private val context: Context,
    private val result: OcrResult,
    private val resultBitmap: Bitmap?,
    private val savedId: Long?
) {
    suspend operator fun invoke() {
        // A null savedId overwrites any saved id the page held before.
        model.updatePage(index) {
            it.copy(
                state = PageScanState.DONE,
                result = result,
                savedScanId = savedId,
                // The page keeps its current bitmap when the scan returned none.
                bitmap = resultBitmap ?: it.bitmap
            )
        }
        // Storage figures are refreshed only after the page shows the result.
        model.updateStorageInfo()
        // The notification reports the word count of this result.
        SnapTextNotifications.showScanCompleted(context.applicationContext, result.wordCount)
    }
}
