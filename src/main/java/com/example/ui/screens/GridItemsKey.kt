/*
 * Adapts a per-entry key function to the index-based form a lazy grid calls.
 */
package com.example.ui.screens

/**
 * Maps a grid index to the key of the item at that index.
 */
class GridItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<HistoryEntry>
) : (Int) -> Any {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
