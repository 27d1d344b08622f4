/*
 * Draws one lazy grid cell by index: it reads the history entry from items and renders
 * HistoryGridCard with its scan, page count and timestamp.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.ScanEntity

/**
 * Grid item content: shows one history entry as a grid card.
 */
class GridItemsContent(
    private val items: List<HistoryEntry>,
    private val onReopenScan: (ScanEntity) -> Unit
) : @Composable (androidx.compose.foundation.lazy.grid.LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        val item = items[index]
        // A click hands the entry's scan to onReopenScan.
        HistoryGridCard(
            scan = item.scan,
            totalPages = item.pages.size,
            timestamp = item.timestamp,
            onClick = { onReopenScan(item.scan) }
        )
    }
}
