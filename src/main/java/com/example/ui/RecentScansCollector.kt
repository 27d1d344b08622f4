package com.example.ui

import com.example.data.ScanEntity
import kotlinx.coroutines.flow.FlowCollector

/** Collapses each batch to its newest scan and keeps the three most recent; scans without a batch stand alone. */
internal class RecentScansCollector(
    private val downstream: FlowCollector<List<ScanEntity>>
) : FlowCollector<List<ScanEntity>> {
    override suspend fun emit(value: List<ScanEntity>) {
        // A null batchId becomes a key unique to that scan's id, so unbatched scans never merge.
        val representatives = value.groupBy { it.batchId ?: "single:${it.id}" }
            .values
            .map { batch -> batch.maxByOrNull { it.timestamp } ?: batch.first() }
            .sortedByDescending { it.timestamp }
            .take(3)

        // An empty input emits an empty list; fewer than three groups emits them all.
        downstream.emit(representatives)
    }
}
