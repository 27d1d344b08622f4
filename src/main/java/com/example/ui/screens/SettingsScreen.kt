/*
 * Renders the settings page as a scrolling column under a top bar: three theme choices, a storage
 * summary with a button that wipes all scans, and a row that opens the account page. Theme and
 * storage text come from the view model's state flows, and every action goes back to the view
 * model rather than being handled here. Wiping goes through a confirmation dialog held in local
 * state, so nothing is deleted until that dialog's Clear button is pressed.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.example.data.AppThemeMode
import com.example.ui.MainViewModel
import com.example.ui.Screen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(vm: MainViewModel) {
    // collectAsState with no initial value needs a StateFlow; a change to either flow recomposes
    // the screen, which moves the radio selection and refreshes the storage line.
    val themeMode by vm.themeMode.collectAsState()
    val storageInfo by vm.storageInfo.collectAsState()
    // Held with remember only, so an open dialog closes if the activity is recreated.
    var confirmClear by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = { Text("Settings") }, navigationIcon = { BackButton { vm.handleBack() } })
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
            SectionTitle("Theme")
            // Each mode gets a full-width row whose selectable modifier makes the whole row the
            // tap target, announced as a radio button; tapping the mode already selected still
            // calls setThemeMode.
            listOf(AppThemeMode.LIGHT to "Light", AppThemeMode.DARK to "Dark", AppThemeMode.SYSTEM to "System").forEach { (mode, label) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(selected = themeMode == mode, role = Role.RadioButton, onClick = { vm.setThemeMode(mode) })
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null so the button takes no clicks of its own, and the row's
                    // selectable handles each tap once.
                    RadioButton(selected = themeMode == mode, onClick = null)
                    Text(label, modifier = Modifier.padding(start = 16.dp), style = MaterialTheme.typography.bodyLarge)
                }
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            SectionTitle("Storage")
            // Shown exactly as the view model formats it; this screen adds no counting or units.
            Text(storageInfo, modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodyMedium)
            // Only opens the confirmation; the deletion itself waits for the dialog.
            OutlinedButton(onClick = { confirmClear = true }, modifier = Modifier.padding(16.dp)) { Text("Clear all scans") }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            ListItem(
                headlineContent = { Text("Account") },
                trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                modifier = Modifier.clickable { vm.navigateTo(Screen.Account) }
            )
        }
    }
    // Back press, an outside tap and Cancel only hide the dialog; Clear calls clearAllScans first
    // and then hides it.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text("Clear all scans?") },
            text = { Text("Every saved scan and its images will be deleted.") },
            confirmButton = {
                TextButton(onClick = { vm.clearAllScans(); confirmClear = false }) { Text("Clear") }
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text("Cancel") } }
        )
    }
}

/**
 * Shared heading for each settings section, in the theme's primary colour.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary
    )
}
