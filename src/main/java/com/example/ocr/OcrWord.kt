package com.example.ocr

import android.graphics.RectF

/**
 * A single recognized word together with its bounding rectangle.
 */
data class OcrWord(
    val text: String,
    val boundingBox: RectF
)
