/*
 * Draws one lazy list row by index as HistoryScanCard, linking its click, copy and delete actions
 * to the callbacks and state given at construction. Copy passes the joined page text and scan
 * title to copyText, along with the context, coroutine scope and snackbar host. Delete only stores
 * the scan in scanToDelete and removes nothing itself.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.data.ScanEntity
import kotlinx.coroutines.CoroutineScope

/**
 * List item content: shows one history entry as a scan card with copy and delete actions.
 */
class ListItemsContent(
    private val items: List<HistoryEntry>,
    private val onReopenScan: (ScanEntity) -> Unit,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val scanToDelete: MutableState<ScanEntity?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val scan = item.scan
        // Pages are joined with a blank line between them and then trimmed, so pages "a" and "b"
        // give "a\n\nb". With no pages the text is empty.
        val combinedText = item.pages.joinToString("\n\n") { it.extractedText }.trim()

        HistoryScanCard(
            scan = scan,
            totalPages = item.pages.size,
            timestamp = item.timestamp,
            onClick = { onReopenScan(scan) },
            onCopy = {
                copyText(
                    context = context,
                    coroutineScope = coroutineScope,
                    snackbarHostState = snackbarHostState,
                    text = combinedText,
                    title = scan.title
                )
            },
            onDelete = { scanToDelete.value = scan }
        )
    }
}
