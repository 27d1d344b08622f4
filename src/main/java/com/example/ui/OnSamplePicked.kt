/*
 * Shows a sample image by storing its bitmap and metadata on the model, then opening the preview
 * screen.
 */
package com.example.ui

import android.graphics.Bitmap

import com.example.ocr.ImageMetadata

internal fun showSamplePicked(model: MainViewModel, bitmap: Bitmap, metadata: ImageMetadata) {
    model._selectedBitmap.value = bitmap
    model._imageMetadata.value = metadata
    model.navigateTo(Screen.ImagePreview)
}
