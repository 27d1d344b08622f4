// Stand-in for ML Kit's TextRecognition, because ML Kit can't run off a device; hands out the
// Tesseract-backed TextRecognizer stand-in.
package com.google.mlkit.vision.text

import com.google.mlkit.vision.text.latin.TextRecognizerOptions

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TextRecognizer()
}
