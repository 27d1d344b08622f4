/*
 * Matches a query against title or extracted text, ignoring case; blank queries return all scans.
 */
package com.example.ui

import com.example.data.ScanEntity

internal suspend fun filteredScansFilter(scans: List<ScanEntity>, query: String): List<ScanEntity> {
    if (query.isBlank()) return scans
    return scans.filter {
        it.title.contains(query, ignoreCase = true) ||
            it.extractedText.contains(query, ignoreCase = true)
    }
}
