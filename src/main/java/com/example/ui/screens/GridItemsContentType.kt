/*
 * Adapts a per-entry content type function to index-based lookup over items.
 */
package com.example.ui.screens

/**
 * Maps a grid index to the content type of the item at that index.
 */
class GridItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<HistoryEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
