package com.example.ui

import android.graphics.Bitmap
import com.example.ocr.ImageMetadata

internal suspend fun MainViewModel.cropSelectedImageUpdate(
    croppedBitmap: Bitmap,
    currentMetadata: ImageMetadata?,
    actualDims: String,
) {
    _selectedBitmap.value = croppedBitmap
    // Null metadata stays null; otherwise only dimensions changes in the copy.
    _imageMetadata.value = currentMetadata?.copy(dimensions = actualDims)
}
