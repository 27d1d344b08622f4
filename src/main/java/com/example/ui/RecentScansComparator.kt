/*
 * Orders scans newest first by comparing timestamps with the arguments swapped.
 */
package com.example.ui

import com.example.data.ScanEntity

class RecentScansComparator : Comparator<ScanEntity> {
    override fun compare(a: ScanEntity, b: ScanEntity): Int = compareValues(b.timestamp, a.timestamp)
}
