package com.example.ui

import com.example.data.ScanEntity
import com.example.ocr.ImageUtils
import com.example.ocr.OcrResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reopens a saved scan from history without running OCR again.
 *
 * A scan stored as a batch reopens as every page of the batch.
 * Each page becomes a [ScanPage] in the DONE state carrying the persisted
 * [OcrResult] and the image loaded from its saved path, if it has one.
 */
internal class ReopenScanWork(
    private val scan: ScanEntity,
    private val model: MainViewModel
) {
    /** Pages are built first, then applied on the main thread. */
    suspend operator fun invoke() {
        val batchId = scan.batchId
        val batchScans = if (batchId != null) {
            model.scanDao.getScansByBatchId(batchId)
        } else {
            listOf(scan)
        }
        // Pages keep the list order of batchScans, which the page index search below relies on.
        val pages = batchScans.map { entity ->
            // All state is built in locals first, then applied at once after the
            // switch to Main.
            val bitmap = entity.imagePath?.let { ImageUtils.loadBitmapFromFile(it) }
            val result = OcrResult(
                fullText = entity.extractedText,
                characterCount = entity.characterCount,
                wordCount = entity.wordCount,
                lineCount = entity.lineCount,
                confidenceNote = entity.confidenceNote,
                languageDetected = entity.languageDetected.ifBlank { "Auto-detected" },
                isAiModel = false,
                words = emptyList()
            )
            ScanPage(
                bitmap = bitmap,
                state = PageScanState.DONE,
                result = result,
                savedScanId = entity.id
            )
        }
        withContext(Dispatchers.Main) {
            // Single scans set the batch id to null, and any staged PDF is dropped.
            model.currentBatchId = scan.batchId
            model.stagedPdfFile = null
            model._pages.value = pages
            // Opens on the page of the chosen scan; a missing match (-1) is clamped to the first
            // page.
            model._currentPageIndex.value = batchScans.indexOfFirst { it.id == scan.id }.coerceAtLeast(0)
            model.navigateTo(Screen.Scanning)
        }
    }
}
