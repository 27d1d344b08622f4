/*
 * Turns a per-entry span function into the scope-and-index form a lazy grid calls, so spans can
 * depend on each history entry.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Maps a grid index to the span of the item at that index.
 */
class GridItemsSpan(
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    private val items: List<HistoryEntry>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Looks up the entry by index, then runs span with the grid's scope as its receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
