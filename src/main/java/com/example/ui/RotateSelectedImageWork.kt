package com.example.ui

import android.graphics.Bitmap
import com.example.ocr.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rotates the working bitmap and patches the dimensions shown in the
 * metadata bar once the rotation completes.
 */
internal class RotateSelectedImageWork(
    private val current: Bitmap,
    private val model: MainViewModel
) {
    suspend operator fun invoke() {
        val rotated = ImageUtils.rotateBitmap(current, 90f)
        // A null metadata value stays null after the patch below.
        val capturedMeta = model._imageMetadata.value
        // A 90° turn swaps the dimensions, so 1200 × 800 becomes 800 × 1200.
        val resolution = "${rotated.width} × ${rotated.height}"
        withContext(Dispatchers.Main) {
            model._selectedBitmap.value = rotated
            model._imageMetadata.value = capturedMeta?.copy(dimensions = resolution)
        }
    }
}
