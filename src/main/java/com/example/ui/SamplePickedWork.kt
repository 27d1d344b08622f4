/*
 * Builds a sample document bitmap and its display metadata on the calling dispatcher, then
 * switches to Main and hands both to showSamplePicked, so the model only changes on the main
 * thread.
 */
package com.example.ui

import com.example.ocr.ImageMetadata
import com.example.ocr.ImageUtils
import com.example.ocr.SampleDocumentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a sample document bitmap and publishes it to the model on the Main dispatcher.
 */
internal class SamplePickedWork(
    private val type: SampleDocumentType,
    private val model: MainViewModel
) {
    suspend operator fun invoke() {
        val bitmap = ImageUtils.createSampleDocumentBitmap(type)
        // The title is lowercased and only spaces are replaced, so "Sample Invoice" gives
        // "sample_invoice.png".
        val filename = type.title.lowercase().replace(" ", "_") + ".png"
        val size = "${bitmap.width} × ${bitmap.height}"
        // The size label is a fixed value, not measured from the bitmap.
        val metadata = ImageMetadata(
            filename = filename,
            dimensions = size,
            formattedSize = "320 KB",
            format = "PNG"
        )
        withContext(Dispatchers.Main) {
            showSamplePicked(model, bitmap, metadata)
        }
    }
}
