/*
 * Each collect subscribes to the upstream list flow anew and passes every list through
 * RecentScansCollector, so downstream gets each batch's newest scan, three at most.
 */
package com.example.ui

import com.example.data.ScanEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentScansFlow(
    private val upstream: Flow<List<ScanEntity>>
) : Flow<List<ScanEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ScanEntity>>) {
        upstream.collect(RecentScansCollector(collector))
    }
}
