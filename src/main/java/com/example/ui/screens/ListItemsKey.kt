/*
 * Adapts a per-entry key function to the index-based form a lazy list calls.
 */
package com.example.ui.screens

/**
 * Maps a list index to the key of the item at that index.
 */
class ListItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<HistoryEntry>
) : (Int) -> Any {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
