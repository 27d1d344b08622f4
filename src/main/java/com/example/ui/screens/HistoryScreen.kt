/*
 * Shows the saved-scan history. It collects the filtered scans and the search query from the view
 * model, folds the scans into one entry per batch, and lays the entries out as a list or an
 * adaptive grid. Scans with a batch id share one entry; a scan without one gets its own entry,
 * keyed by its id. Typed text goes to setSearchQuery, and the screen redraws from whatever
 * filteredScans emits. Pending deletes live in scanToDelete, which is handed to the list content;
 * while it holds a scan, the confirmation dialog at the end is shown.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.ScanEntity
import com.example.ui.MainViewModel
import com.example.ui.Screen

/**
 * Saved scans, one entry per batch (or per single scan), newest first; searchable, shown as a list
 * or a grid, with reopen, copy and delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(vm: MainViewModel, snackbarHostState: SnackbarHostState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scans by vm.filteredScans.collectAsState()
    val query by vm.searchQuery.collectAsState()
    // rememberSaveable keeps the list/grid choice across configuration changes and process
    // recreation. It starts as the list.
    var gridView by rememberSaveable { mutableStateOf(false) }
    // Held as a MutableState object, not through a delegate, so the same state can be passed into
    // ListItemsContent and read by the dialog below.
    val scanToDelete = remember { mutableStateOf<ScanEntity?>(null) }
    // Recomputed only when the scans list changes. Each group's pages are ordered by pageIndex;
    // the shown scan is the group's newest, and the entry's time is that newest timestamp. Entries
    // are then sorted newest first. For example, batch "b1" with pages at 10:00 and 10:05, plus a
    // single scan with id 7 at 10:02, gives b1 (10:05) and then single:7 (10:02). maxBy cannot
    // throw here, because groupBy never yields an empty group.
    val entries = remember(scans) {
        scans.groupBy { it.batchId ?: "single:${it.id}" }.map { (key, group) ->
            HistoryEntry(
                key = key,
                pages = group.sortedBy { it.pageIndex },
                scan = group.maxBy { it.timestamp },
                timestamp = group.maxOf { it.timestamp }
            )
        }.sortedByDescending { it.timestamp }
    }
    // One reopen callback is shared by both layouts. It passes this composition's context on to
    // the view model.
    val onReopen: (ScanEntity) -> Unit = { vm.reopenScan(it, context) }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("History") },
            navigationIcon = { IconButton(onClick = { vm.handleBack() }) { Slot(backIcon) } },
            actions = {
                IconButton(onClick = { gridView = !gridView }) {
                    // The icon shows the layout that a tap switches to, not the current layout.
                    Icon(
                        if (gridView) Icons.Outlined.ViewAgenda else Icons.Outlined.GridView,
                        contentDescription = if (gridView) "List view" else "Grid view"
                    )
                }
                IconButton(onClick = { vm.navigateTo(Screen.Settings) }) { Slot(settingsIcon) }
            }
        )
        OutlinedTextField(
            value = query,
            onValueChange = { vm.setSearchQuery(it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Slot(searchPlaceholder) },
            leadingIcon = { Slot(searchIcon) },
            trailingIcon = if (query.isNotEmpty()) {
                { IconButton(onClick = { vm.setSearchQuery("") }) { Slot(clearSearchIcon) } }
            } else null,
            singleLine = true
        )
        // Empty covers both cases, no saved scans and a search that matches nothing, and both show
        // the same "No scans yet" message.
        if (entries.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Slot(emptyHistoryIcon)
                Spacer(Modifier.height(8.dp))
                Text("No scans yet", style = MaterialTheme.typography.bodyLarge)
            }
        } else if (gridView) {
            // Adaptive(160.dp) fits as many columns of at least 160 dp as the width allows, so the
            // column count changes with screen width.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Key, span, content type and content are index-based objects built over entries.
                // The key lambda reads HistoryEntry.key, so each key is the batch id or
                // "single:<id>", and every cell spans one column.
                items(
                    count = entries.size,
                    key = GridItemsKey({ (it as HistoryEntry).key }, entries),
                    span = GridItemsSpan({ GridItemSpan(1) }, entries),
                    contentType = GridItemsContentType(GridItemsDefaultContentType, entries),
                    // Called through the class: the compose compiler gives it no bridge for the function type.
                    itemContent = GridItemsContent(entries, onReopen).let { content -> { index -> content(this, index) } }
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keyed the same way as the grid. The list content also receives the context,
                // scope, snackbar state and scanToDelete.
                items(
                    count = entries.size,
                    key = ListItemsKey({ (it as HistoryEntry).key }, entries),
                    contentType = ListItemsContentType(ListItemsDefaultContentType, entries),
                    itemContent = ListItemsContent(entries, onReopen, context, scope, snackbarHostState, scanToDelete)
                        .let { content -> { index -> content(this, index) } }
                )
            }
        }
    }

    // The dialog shows while a scan is pending. Dismissing, cancelling and confirming all clear
    // the state; only confirm calls deleteScan, on that one scan.
    scanToDelete.value?.let { scan ->
        AlertDialog(
            onDismissRequest = { scanToDelete.value = null },
            title = { Slot(deleteScanTitle) },
            confirmButton = {
                TextButton(onClick = { vm.deleteScan(scan); scanToDelete.value = null }) { Slot(deleteButtonLabel) }
            },
            dismissButton = {
                TextButton(onClick = { scanToDelete.value = null }) { Slot(cancelButtonLabel) }
            }
        )
    }
}

/** Shows one of the no-argument ComposableSingletonsHistoryScreen lambdas in place. */
@Composable
internal fun Slot(content: (Composer, Int) -> Any?) {
    // Calls the stored content with the current composer and 0, so it is drawn inside the
    // composable that calls Slot.
    content(currentComposer, 0)
}
