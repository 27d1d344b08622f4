package com.example.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Turns a count of used pages into the pages left out of three, never below zero
internal class RemainingPagesFlow(
    private val source: Flow<Int>
) : Flow<Int> {
    /**
     * Each count maps as it arrives: 1 used gives 2, 4 gives 0.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect { done ->
            collector.emit((3 - done).coerceAtLeast(0))
        }
    }
}
