/*
 * Imports a picked PDF: copies it into the cache, counts its pages, and turns each page into a
 * pending placeholder with a small thumbnail. A failed copy, or a null or non-positive page count,
 * ends in a single-page batch with an error message instead. On success, the placeholders replace
 * the model's pages on the main thread under a fresh batch id, and page 0 is scanned after that
 * switch.
 */
package com.example.ui

import android.content.Context
import android.net.Uri

import com.example.ocr.ImageUtils

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun pdfOpenFailed(model: MainViewModel) {
    model.beginSinglePageBatchWithError("This document could not be opened. Please try again.")
}

private fun pdfHasNoPages(model: MainViewModel) {
    model.beginSinglePageBatchWithError("This PDF has no readable pages.")
}

private fun showPdfPlaceholders(model: MainViewModel, placeholderPages: List<ScanPage>) {
    model.currentBatchId = UUID.randomUUID().toString()
    model._pages.value = placeholderPages
    model._currentPageIndex.value = 0
    // Clears any error left by an earlier import.
    model._docImportError.value = null
    model.navigateTo(Screen.Scanning, clearStack = true)
}

suspend fun onPdfPicked(context: Context, uri: Uri, model: MainViewModel) {
    val staged = ImageUtils.stagePdfToCache(context, uri)
    if (staged == null) {
        withContext(Dispatchers.Main) { pdfOpenFailed(model) }
        return
    }
    val pageCount = ImageUtils.getPdfPageCount(staged)
    if (pageCount == null || pageCount <= 0) {
        withContext(Dispatchers.Main) { pdfHasNoPages(model) }
        return
    }
    // Keep the staged PDF on the model.
    model.stagedPdfFile = staged

    // Every page starts as a pending placeholder with a small preview rendered
    // at width 180.
    val placeholderPages = (0 until pageCount).map { idx ->
        val thumb = ImageUtils.renderPdfPage(staged, idx, targetMaxDimension = 180)?.first
        // A page whose thumbnail fails to render still gets a placeholder, with a null bitmap.
        ScanPage(
            bitmap = thumb,
            state = PageScanState.PENDING,
            pdfPageIndex = idx
        )
    }

    withContext(Dispatchers.Main) {
        showPdfPlaceholders(model, placeholderPages)
    }

    // Start scanning page 0 right away.
    model.scanPageIfNeeded(0, context)
}
