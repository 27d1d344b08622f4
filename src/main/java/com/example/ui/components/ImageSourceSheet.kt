package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * RowScope receiver matches a button's content slot; the explicit size and weight override
 * labelLarge's values.
 */
private val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Cancel",
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelLarge
    )
}
