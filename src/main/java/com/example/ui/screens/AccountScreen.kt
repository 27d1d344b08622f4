package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.SnapTextAccount

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(
    account: SnapTextAccount?,
    busy: Boolean,
    onConnect: () -> Unit,
    onSignOut: () -> Unit,
    onDelete: () -> Unit,
    onBuy: (SubscriptionPlan) -> Unit,
    onTestUpgrade: () -> Unit,
    onBack: () -> Unit
) {
    var confirmDelete by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = { Text("Account") }, navigationIcon = { BackButton(onBack) })
        if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (account == null) {
                Text("Connect your SnapText account to manage your plan.", style = MaterialTheme.typography.bodyLarge)
                Button(onClick = onConnect, enabled = !busy) { Text("Connect account") }
            } else {
                account.name?.let { Text(it, style = MaterialTheme.typography.titleLarge) }
                account.email?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                Text("Plan: ${account.plan} (${account.status})", style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = onSignOut, enabled = !busy) { Text("Sign out") }
                    OutlinedButton(onClick = { confirmDelete = true }, enabled = !busy) { Text("Delete account") }
                }
                Text("Plans", style = MaterialTheme.typography.titleMedium)
                PlanList(onBuy = onBuy, enabled = !busy)
                OutlinedButton(onClick = onTestUpgrade, enabled = !busy) { Text("Test upgrade") }
            }
        }
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Delete account?") },
            text = { Text("Your SnapText account and its plan will be removed.") },
            confirmButton = { TextButton(onClick = { confirmDelete = false; onDelete() }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Cancel") } }
        )
    }
}

/** One card per plan (title, billing, price); clicking a card buys that plan. */
@Composable
internal fun PlanList(onBuy: (SubscriptionPlan) -> Unit, enabled: Boolean = true) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SubscriptionPlan.entries.forEach { plan ->
            OutlinedCard(onClick = { onBuy(plan) }, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(plan.title, style = MaterialTheme.typography.titleMedium)
                        Text(plan.billing, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(plan.price, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}
