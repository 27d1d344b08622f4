package com.example.ui

/** Publishes the saved-scan count and storage size as the storage summary text. */
internal class StorageInfoUpdate(
    private val model: MainViewModel,
    private val count: Int,
    private val formatted: String
) {
    fun update() {
        // Example: count 12 and "3.4 MB" give "12 scans saved • 3.4 MB local storage".
        model._storageInfo.value = "$count scans saved • $formatted local storage"
    }
}
