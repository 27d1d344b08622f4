package com.example.ocr

/**
 * Counts are stored alongside fullText rather than derived from it. An empty words list makes
 * hasPositionedWords false.
 */
data class OcrResult(
    val fullText: String,
    val characterCount: Int,
    val wordCount: Int,
    val lineCount: Int,
    val confidenceNote: String = "",
    val languageDetected: String = "Auto-detected",
    val isAiModel: Boolean = false,
    /** Recognized words with their bounding boxes. */
    val words: List<OcrWord> = emptyList()
) {
    /** True when word bounding-box data is available. */
    val hasPositionedWords: Boolean get() = words.isNotEmpty()
}
