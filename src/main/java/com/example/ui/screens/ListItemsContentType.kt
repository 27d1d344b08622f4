/*
 * Adapts a per-entry content type function to index-based lookup over items.
 */
package com.example.ui.screens

/**
 * Maps a list index to the content type of the item at that index.
 */
class ListItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<HistoryEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
