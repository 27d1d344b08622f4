package com.example.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.example.ocr.ImageUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun showImagesPicked(loaded: List<Pair<Uri, Bitmap>>, model: MainViewModel, context: Context) {
    // An empty list means no selected image loaded; a single-page batch shows the error.
    if (loaded.isEmpty()) {
        model.beginSinglePageBatchWithError("None of the selected images could be opened. Try selecting them again.")
        return
    }
    // Only the bitmaps reach the batch; URIs are dropped.
    model.beginBatch(loaded.map { it.second }, context, null)
}

/**
 * Loads the picked images off the main thread, then starts a batch with them
 * on the main thread via showImagesPicked.
 */
suspend fun onImagesPicked(context: Context, uris: List<Uri>, model: MainViewModel) {
    val loaded = ImageUtils.loadBitmapsFromUris(context, uris)
    withContext(Dispatchers.Main) { showImagesPicked(loaded, model, context) }
}
