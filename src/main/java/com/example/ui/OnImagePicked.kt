package com.example.ui

import android.content.Context
import android.net.Uri

import com.example.ocr.ImageUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the picked image and its metadata off the main thread, then hands the
 * result to onImagePickedUpdate on the main thread.
 */
suspend fun onImagePicked(context: Context, uri: Uri, model: MainViewModel, autoScan: Boolean) {
    val bitmap = ImageUtils.loadBitmapFromUri(context, uri)
    // Metadata is read only when the bitmap loaded, so a failed load passes null for both to
    // onImagePickedUpdate.
    val meta = if (bitmap != null) ImageUtils.getImageMetadata(context, uri) else null
    withContext(Dispatchers.Main) { model.onImagePickedUpdate(bitmap, meta, autoScan, context) }
}
