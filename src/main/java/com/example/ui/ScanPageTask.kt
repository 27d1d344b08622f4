/*
 * Recognizes the text of one batch page, stores its images and a database record, then runs the
 * success or failure work on the main thread. The page comes from a rendered page of the staged
 * PDF, recognized a second time with the first result as a seed, or else from the page's own
 * bitmap. Failures to save images or insert the record are only logged and leave null paths or a
 * null id. Any other exception raised inside the outer try, including one from the success work,
 * goes to ScanFailedWork.
 */
package com.example.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.example.BuildConfig
import com.example.data.AccountSessionManager
import com.example.data.ScanEntity
import com.example.ocr.ImageUtils
import com.example.ocr.OcrEngine
import com.example.ocr.OcrResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.scanPageTask(
    page: ScanPage,
    context: Context,
    index: Int,
) {
    try {
        delay(500)

        val pageBitmap: Bitmap?
        val ocrResult: OcrResult

        val pdfPageIndex = page.pdfPageIndex
        val pdfFile = stagedPdfFile
        // The PDF path needs both a page index and a staged file; otherwise a page without a
        // bitmap throws here and ends in ScanFailedWork.
        if (pdfPageIndex != null && pdfFile != null) {
            // A rendered PDF page is recognized again, seeded with the first result
            val pdfResult = scanPdfPage(pdfFile, pdfPageIndex)
            pageBitmap = pdfResult.first
            if (pageBitmap != null) {
                ocrResult = OcrEngine.recognizeTextWithAi(pageBitmap, pdfResult.second)
            } else {
                // When rendering yields no bitmap, the first-pass result is kept and pageBitmap
                // stays null, so no images are saved and the dimensions stay empty.
                ocrResult = pdfResult.second
            }
        } else {
            pageBitmap = page.bitmap ?: throw IllegalStateException("No image for this page")
            ocrResult = OcrEngine.recognizeTextWithAi(pageBitmap)
        }

        var imagePath: String? = null
        var thumbPath: String? = null
        if (pageBitmap != null) {
            // If the image saves but the thumbnail fails, imagePath keeps its value and thumbPath
            // stays null.
            try {
                imagePath = ImageUtils.saveBitmapToInternalStorage(context, pageBitmap)
                thumbPath = ImageUtils.createAndSaveThumbnail(context, pageBitmap)
            } catch (e: Exception) {
                Log.e("MainViewModel", "Local image persistence failed: ${e.message}")
            }
        }

        val title = when {
            ocrResult.fullText.isNotBlank() -> {
                val firstLine = ocrResult.fullText.lines().firstOrNull { it.isNotBlank() } ?: "Scan"
                // For example, a 40-character first line becomes its first 32 characters plus an
                // ellipsis, while a 32-character line is kept whole.
                if (firstLine.length > 32) firstLine.take(32) + "…" else firstLine
            }
            else -> {
                // Blank text gets a title built from the current time, formatted in the device
                // locale.
                val sdf = SimpleDateFormat("MMM d, HH:mm", Locale.getDefault())
                "Scan ${sdf.format(Date())}"
            }
        }

        val scanEntity = ScanEntity(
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

        // A null id still reaches the success work, so a page whose record was not saved still
        // counts as scanned.
        val dbId = try {
            scanDao.insertScan(scanEntity)
        } catch (e: Exception) {
            Log.e("MainViewModel", "Database save error: ${e.message}")
            null
        }
        runCatching { AccountSessionManager(context).reportUsageEvent("scan_success", BuildConfig.VERSION_NAME) }

        withContext(Dispatchers.Main) {
            ScanSucceededWork(this@scanPageTask, index, context, ocrResult, pageBitmap, dbId)()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            ScanFailedWork(context, this@scanPageTask, index, e)()
        }
    }
}
