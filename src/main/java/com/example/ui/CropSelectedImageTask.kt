/*
 * Crops the given bitmap, formats its real size, and passes both with the current metadata to
 * cropSelectedImageUpdate.
 */
package com.example.ui

import android.graphics.Bitmap
import com.example.ocr.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.cropSelectedImageTask(currentBitmap: Bitmap) {
    // The 0.85f factor is passed through to ImageUtils.cropCenterBitmap unchanged.
    val croppedBitmap =
        ImageUtils.cropCenterBitmap(
            currentBitmap,
            0.85f,
        )
    val currentMeta = _imageMetadata.value
    val actualDims =
        "${croppedBitmap.width} \u00d7 ${croppedBitmap.height}"

    // Only the state update is switched to the main dispatcher.
    withContext(Dispatchers.Main) {
        cropSelectedImageUpdate(croppedBitmap, currentMeta, actualDims)
    }
}
