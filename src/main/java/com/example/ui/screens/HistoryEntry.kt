package com.example.ui.screens

import com.example.data.ScanEntity

/**
 * Holds one history row: its key, page scans, a scan and a timestamp.
 */
data class HistoryEntry(
    val key: String,
    val pages: List<ScanEntity>,
    val scan: ScanEntity,
    val timestamp: Long
)
