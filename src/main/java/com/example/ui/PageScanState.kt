/*
 * Per-page OCR status; unless a retry forces it, only PENDING pages get scanned.
 */
package com.example.ui

enum class PageScanState { PENDING, SCANNING, DONE, FAILED }
