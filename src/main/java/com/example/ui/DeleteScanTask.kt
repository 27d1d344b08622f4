/*
 * Deletes a scan, or its whole batch when batchId is set, then deletes each removed row's files
 * and refreshes storage on the main dispatcher.
 */
package com.example.ui

import com.example.data.ScanEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.deleteScanTask(scan: ScanEntity) {
    val groupId = scan.batchId
    // Rows are read before the delete call so their file paths are still known afterwards; a scan
    // without a batch yields only itself.
    val deletedScans = if (groupId != null) {
        scanDao.getScansByBatchId(groupId)
    } else {
        listOf(scan)
    }

    if (groupId != null) {
        scanDao.deleteByBatchId(groupId)
    } else {
        scanDao.deleteScan(scan)
    }

    // Remove the image files of every deleted scan; failures are ignored
    deletedScans.forEach { deletedScan ->
        deletedScan.imagePath?.let {
            try {
                File(it).delete()
            } catch (e: Exception) {
            }
        }
        deletedScan.thumbnailPath?.let {
            try {
                File(it).delete()
            } catch (e: Exception) {
            }
        }
    }

    // Storage info is refreshed only after the file deletions finish.
    withContext(Dispatchers.Main) {
        deleteScanStorageUpdate()
    }
}
