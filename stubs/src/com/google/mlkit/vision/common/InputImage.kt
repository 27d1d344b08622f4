// Stand-in for ML Kit's InputImage, because ML Kit can't run off a device; it only carries the
// bitmap to the Tesseract-backed TextRecognizer stand-in.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            // The app only passes upright bitmaps; turning the image is not part of this stand-in.
            require(rotationDegrees == 0) { "This stand-in handles rotation 0 only" }
            return InputImage(bitmap)
        }
    }
}
