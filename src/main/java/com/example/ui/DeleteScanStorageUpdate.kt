/*
 * Recomputes the view model's storage info by delegating to updateStorageInfo.
 */
package com.example.ui

internal suspend fun MainViewModel.deleteScanStorageUpdate() {
    updateStorageInfo()
}
