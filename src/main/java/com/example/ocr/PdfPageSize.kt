/*
 * Holds one PDF page's width and height as floats, named as points.
 */
package com.example.ocr

data class PdfPageSize(
    val widthPt: Float,
    val heightPt: Float
)
