/*
 * Renders saved scans as history list rows and grid cells, and supplies helpers that other screens
 * share: a date line, date formatting and clipboard copy. Both cards take the page count and
 * timestamp separately from the scan, so a caller can show values that describe a whole batch. The
 * grid card loads its thumbnail from disk off the main thread and shows a document icon until the
 * bitmap arrives, or when there is none. copyText writes to the clipboard first and then launches
 * the snackbar in the given scope, so the copy never waits on the snackbar.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.ScanEntity
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A history list row: title, date, first line of text, page count, copy and delete. */
@Composable
fun HistoryScanCard(
    scan: ScanEntity,
    totalPages: Int,
    timestamp: Long,
    onClick: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit
) {
    // Holds the first non-blank line of the text, trimmed. It is null when the text is empty or
    // only whitespace, and then the preview line is left out. For example, "\n  Invoice 12
    // \nTotal" gives "Invoice 12".
    val firstLine = scan.extractedText.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column only the width left over by the two icon buttons,
            // so a long title ellipsizes instead of pushing the buttons off the row.
            Column(Modifier.weight(1f)) {
                Text(scan.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                ScanDateLine(timestamp, totalPages)
                firstLine?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // Copy and delete only call back. The caller decides what text is copied and whether a
            // delete is confirmed first.
            IconButton(onClick = onCopy) { Slot(copyTextIcon) }
            IconButton(onClick = onDelete) { Slot(deleteScanIcon) }
        }
    }
}

/** A history grid cell: the scan's thumbnail (when it has one) and title. */
@Composable
fun HistoryGridCard(scan: ScanEntity, totalPages: Int, timestamp: Long, onClick: () -> Unit) {
    // Keyed on thumbnailPath, so a new path restarts the load, and the value starts at null.
    // decodeFile runs on the IO dispatcher. A null path, or a file that fails to decode, leaves
    // the value null, which shows the placeholder icon.
    val thumbnail by produceState<ImageBitmap?>(null, scan.thumbnailPath) {
        value = withContext(Dispatchers.IO) {
            scan.thumbnailPath?.let { BitmapFactory.decodeFile(it) }?.asImageBitmap()
        }
    }
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        // A fixed 0.8 width-to-height box (160 dp wide gives 200 dp tall) keeps every cell the
        // same size, whether or not it has a thumbnail.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(0.8f).background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            val image = thumbnail
            if (image != null) {
                // Crop fills the whole box and trims whatever part of the image falls outside the
                // 0.8 ratio.
                Image(image, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Icon(Icons.Outlined.Description, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Column(Modifier.padding(12.dp)) {
            Text(scan.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            ScanDateLine(timestamp, totalPages)
        }
    }
}

/**
 * Shared date line. It appends the page count only when there is more than one page, for example
 * "· 3 pages", so a single scan shows just the date.
 */
@Composable
private fun ScanDateLine(timestamp: Long, totalPages: Int) {
    Text(
        formatScanDate(timestamp) + if (totalPages > 1) " · $totalPages pages" else "",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Uses a medium date and a short time in the device's default locale. A new formatter is built on
 * every call.
 */
internal fun formatScanDate(timestamp: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(timestamp))

/**
 * Writes a plain-text clip whose label is the clip's description, not the copied text. If the
 * clipboard service is unavailable, the safe call makes this do nothing.
 */
internal fun putOnClipboard(context: Context, label: String, text: String) {
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(label, text))
}

/** Puts text on the clipboard and confirms with a snackbar naming the scan. */
fun copyText(
    context: Context,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    text: String,
    title: String
) {
    // The clipboard is written first. The snackbar is launched in the caller's scope because
    // showSnackbar suspends until the snackbar is dismissed.
    putOnClipboard(context, title, text)
    coroutineScope.launch { snackbarHostState.showSnackbar("Copied “$title”") }
}
