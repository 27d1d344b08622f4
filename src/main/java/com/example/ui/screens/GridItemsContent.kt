/*
 * Draws one lazy grid cell by index: it reads the history entry from items and renders
 * HistoryGridCard with its scan, page count and timestamp.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.example.data.ScanEntity

/**
 * Grid item content: shows one history entry as a grid card.
 */
class GridItemsContent(
    private val items: List<HistoryEntry>,
    private val onReopenScan: (ScanEntity) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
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
