/*
 * Shows the home screen: a scan button, the number of scans left today, and below them the recent
 * scans from the view model, each reopened on tap. Both the count and the recent list are
 * view-model flows collected as state, so the screen redraws when either one changes. The settings
 * icon navigates through the view model; the scan button leaves the action to the caller's
 * onScanClick.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.ui.MainViewModel
import com.example.ui.Screen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(vm: MainViewModel, onScanClick: () -> Unit) {
    // This context is passed to reopenScan when a recent-scan card is tapped.
    val context = LocalContext.current
    val recentScans by vm.recentScans.collectAsState()
    // Shown as given in the line below, so a value of zero reads "0 scans left today".
    val scansRemaining by vm.scansRemainingToday.collectAsState()
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("SnapText") },
            actions = {
                IconButton(onClick = { vm.navigateTo(Screen.Settings) }) {
                    Icon(Icons.Outlined.Settings, contentDescription = "Settings")
                }
            }
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The button and the count are items of the lazy list, so they scroll away together
            // with the recent scans.
            item {
                Button(onClick = onScanClick, modifier = Modifier.fillMaxWidth()) { Text("Scan a document") }
            }
            item {
                Text(
                    "$scansRemaining scans left today",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The header appears only when there are recent scans. An empty list shows just the
            // button and the count.
            if (recentScans.isNotEmpty()) {
                item { Text("Recent scans", style = MaterialTheme.typography.titleMedium) }
            }
            // Keyed by scan id so rows keep their identity when the list changes. LazyColumn
            // requires these keys to be unique.
            items(recentScans, key = { it.id }) { scan ->
                Card(onClick = { vm.reopenScan(scan, context) }, modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text(scan.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Shows only the scan's own timestamp, with no page count, unlike the
                        // history cards.
                        Text(
                            formatScanDate(scan.timestamp),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}
