package com.example.ui

// Turns a count of used pages into the pages left out of three, never below zero
internal class RemainingPagesFlow(
    private val source: kotlinx.coroutines.flow.Flow<Int>
) : kotlinx.coroutines.flow.Flow<Int> {
    /**
     * Each count maps as it arrives: 1 used gives 2, 4 gives 0.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int>) {
        source.collect { done ->
            collector.emit((3 - done).coerceAtLeast(0))
        }
    }
}
