/*
 * Turns a per-entry span function into the scope-and-index form a lazy grid calls, so spans can
 * depend on each history entry.
 */
package com.example.ui.screens

/**
 * Maps a grid index to the span of the item at that index.
 */
class GridItemsSpan(
    private val span: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.(Any?) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<HistoryEntry>
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    /**
     * Looks up the entry by index, then runs span with the grid's scope as its receiver.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, index: Int): androidx.compose.foundation.lazy.grid.GridItemSpan =
        scope.span(items[index])
}
