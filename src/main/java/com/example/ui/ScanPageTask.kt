package com.example.ui

import android.graphics.Bitmap
import com.example.ocr.OcrEngine
import kotlinx.coroutines.delay

internal suspend fun com.example.ui.MainViewModel.scanPageTask(
    page: com.example.ui.ScanPage,
    context: android.content.Context,
    index: Int,
) {
    try {
        delay(500)

        val pageBitmap: Bitmap?
        val ocrResult: com.example.ocr.OcrResult

        val pdfPageIndex = page.pdfPageIndex
        val pdfFile = stagedPdfFile
        // The PDF branch needs both a page index and a staged file; otherwise the page's own
        // bitmap is required, and its absence fails the page.
        if (pdfPageIndex != null && pdfFile != null) {
            // A rendered PDF page is recognized again, seeded with the first result
            val pdfResult = scanPdfPage(pdfFile, pdfPageIndex)
            pageBitmap = pdfResult.first
            if (pageBitmap != null) {
                ocrResult = OcrEngine.recognizeTextWithAi(pageBitmap, pdfResult.second)
            } else {
                // Without a rendered bitmap the first result stands, and no image files or
                // dimensions are saved.
                ocrResult = pdfResult.second
            }
        } else {
            pageBitmap = page.bitmap ?: throw IllegalStateException("No image for this page")
            ocrResult = com.example.ocr.OcrEngine.recognizeTextWithAi(pageBitmap)
        }

        var imagePath: String? = null
        var thumbPath: String? = null
        if (pageBitmap != null) {
            // Image saving failures are only logged, so the scan is still stored with null paths.
            try {
                imagePath = com.example.ocr.ImageUtils.saveBitmapToInternalStorage(context, pageBitmap)
                thumbPath = com.example.ocr.ImageUtils.createAndSaveThumbnail(context, pageBitmap)
            } catch (e: Exception) {
                android.util.Log.e("MainViewModel", "Local image persistence failed: ${e.message}")
            }
        }

        val title = when {
            ocrResult.fullText.isNotBlank() -> {
                val firstLine = ocrResult.fullText.lines().firstOrNull { it.isNotBlank() } ?: "Scan"
                // A 40-character first line becomes its first 32 characters plus an ellipsis.
                if (firstLine.length > 32) firstLine.take(32) + "…" else firstLine
            }
            else -> {
                val sdf = java.text.SimpleDateFormat("MMM d, HH:mm", java.util.Locale.getDefault())
                "Scan ${sdf.format(java.util.Date())}"
            }
        }

        val scanEntity = com.example.data.ScanEntity(
            title = title,
            extractedText = ocrResult.fullText,
            imagePath = imagePath,
            thumbnailPath = thumbPath,
            originalFilename = "page_${index + 1}.jpg",
            timestamp = System.currentTimeMillis(),
            characterCount = ocrResult.characterCount,
            wordCount = ocrResult.wordCount,
            lineCount = ocrResult.lineCount,
            fileSizeFormatted = "",
            imageDimensions = if (pageBitmap != null) "${pageBitmap.width} × ${pageBitmap.height}" else "",
            confidenceNote = ocrResult.confidenceNote,
            languageDetected = ocrResult.languageDetected,
            batchId = currentBatchId,
            pageIndex = index,
            batchPageCount = _pages.value.size
        )

        // A failed insert leaves dbId null but still completes the page.
        val dbId = try {
            scanDao.insertScan(scanEntity)
        } catch (e: Exception) {
            android.util.Log.e("MainViewModel", "Database save error: ${e.message}")
            null
        }
        // runCatching keeps a reporting failure from failing the page.
        runCatching { com.example.data.AccountSessionManager(context).reportUsageEvent("scan_success", "1.3.2") }

        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            ScanSucceededWork(this@scanPageTask, index, context, ocrResult, pageBitmap, dbId)()
        }
    } catch (e: Exception) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            ScanFailedWork(context, this@scanPageTask, index, e)()
        }
    }
}
