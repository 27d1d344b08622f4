// Stand-in for ML Kit's TextRecognizerOptions, because ML Kit can't run off a device; the
// Tesseract-backed recognizer has no options.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
