/*
 * Refreshes storage info, then removes one page or leaves when none remain.
 */
package com.example.ui

internal suspend fun MainViewModel.deleteCurrentPageScanUpdate(index: Int) {
    updateStorageInfo()
    val currentList = _pages.value.toMutableList()
    currentList.removeAt(index)
    if (currentList.isEmpty()) {
        navigateTo(Screen.Home, clearStack = true)
    } else {
        _pages.value = currentList
        // Clamps the index, e.g. deleting index 2 of three pages gives index 1.
        _currentPageIndex.value = index.coerceAtMost(currentList.size - 1)
    }
}
