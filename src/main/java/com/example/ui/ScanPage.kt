package com.example.ui

import android.graphics.Bitmap

import com.example.ocr.OcrResult

/** One captured page. [bitmap] may be null. */
data class ScanPage(
    val bitmap: Bitmap?,
    val state: PageScanState = PageScanState.PENDING,
    val result: OcrResult? = null,
    val errorMessage: String? = null,
    /** Id of this page's saved scan, if any. */
    val savedScanId: Long? = null,
    // Index of the source PDF page this page came from, if any.
    val pdfPageIndex: Int? = null,
)
