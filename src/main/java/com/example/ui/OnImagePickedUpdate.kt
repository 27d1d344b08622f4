/*
 * Stores a picked bitmap and metadata, then shows an error, starts a one-bitmap batch, or opens
 * the preview.
 */
package com.example.ui

import android.content.Context
import android.graphics.Bitmap
import com.example.ocr.ImageMetadata

internal suspend fun MainViewModel.onImagePickedUpdate(
    bitmap: Bitmap?,
    metadata: ImageMetadata?,
    autoScan: Boolean,
    context: Context,
) {
    // Both values are set even when bitmap is null, so an earlier selection is cleared.
    _selectedBitmap.value = bitmap
    _imageMetadata.value = metadata
    if (bitmap == null) {
        // A null bitmap still starts a single-page batch, carrying this error message.
        beginSinglePageBatchWithError("This image could not be opened. It may be unsupported, unavailable, or too large. Try saving it to your device and sharing it again.")
    } else if (autoScan) {
        beginBatch(listOf(bitmap), context, null)
    } else {
        navigateTo(Screen.ImagePreview)
    }
}
