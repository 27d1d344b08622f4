package com.example.ocr

/**
 * Private log tag, visible only within this file.
 */
private const val TAG = "OcrEngine"
