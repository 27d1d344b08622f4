/*
 * Carries one image's filename, dimensions, size and format, each held as a string.
 */
package com.example.ocr

data class ImageMetadata(
    val filename: String,
    val dimensions: String,
    val formattedSize: String,
    val format: String
)
