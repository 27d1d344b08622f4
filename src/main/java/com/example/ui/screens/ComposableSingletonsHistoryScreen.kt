/*
 * Builds each piece of fixed content for the history screen's top bar, search field, empty state,
 * delete dialog and action icons once, as a top-level composable lambda made with
 * composableLambdaInstance, so callers can pass the same instance on every composition. None of
 * these lambdas captures outside values, and each is created with tracked set to false and its own
 * distinct key. The opt-in on the first line is what lets this file call composableLambdaInstance.
 */
@file:OptIn(ComposeCompilerApi::class)

package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Shared, non-capturing composable content used by the history screen.

internal val backIcon = composableLambdaInstance(
    key = 1344388503,
    tracked = false
) @Composable {
    // The tint is read from MaterialTheme when the icon composes, so it follows the theme in
    // effect wherever the lambda is placed, not the theme at creation.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onSurface
    )
}

internal val settingsIcon = composableLambdaInstance(
    key = 395238350,
    tracked = false
) @Composable {
    // This uses the Outlined Settings icon, while the other icons here use Filled ones.
    Icon(
        imageVector = Icons.Outlined.Settings,
        contentDescription = "Settings",
        tint = MaterialTheme.colorScheme.onSurface
    )
}

internal val searchPlaceholder = composableLambdaInstance(
    key = -1001147435,
    tracked = false
) @Composable {
    // Limiting the placeholder to one line with an ellipsis keeps long text from wrapping and
    // growing the search field's height.
    Text(
        text = "Search scans by title or text…",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium
    )
}

internal val searchIcon = composableLambdaInstance(
    key = -1344031244,
    tracked = false
) @Composable {
    // The search icons use onSurfaceVariant, while the back and settings icons use onSurface.
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = "Search",
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val clearSearchIcon = composableLambdaInstance(
    key = -1163942629,
    tracked = false
) @Composable {
    // The contentDescription gives screen readers a label for this icon, since it has no visible
    // text.
    Icon(
        imageVector = Icons.Filled.Clear,
        contentDescription = "Clear Search",
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val emptyHistoryIcon = composableLambdaInstance(
    key = -1875816434,
    tracked = false
) @Composable {
    // The Box adds no size or padding of its own and only centers the icon.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
    ) {
        // The null contentDescription leaves this icon out of accessibility labels. The fixed
        // 28.dp size overrides Icon's default of 24.dp.
        Icon(
            imageVector = Icons.Filled.History,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

internal val deleteScanTitle = composableLambdaInstance(
    key = -1139461896,
    tracked = false
) @Composable {
    // The title is bold in the titleMedium style, while the button labels below take their styling
    // from where they are placed.
    Text(
        text = "Delete scan?",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

internal val deleteButtonLabel = composableLambdaInstance(
    key = -2039314804,
    tracked = false
) @Composable {
    Text(text = "Delete")
}

internal val cancelButtonLabel = composableLambdaInstance(
    key = 159774173,
    tracked = false
) @Composable {
    Text(text = "Cancel")
}

internal val copyTextIcon = composableLambdaInstance(
    key = 1733860786,
    tracked = false
) @Composable {
    // At 20.dp, this icon and the delete icon below are smaller than Icon's 24.dp default.
    Icon(
        imageVector = Icons.Filled.ContentCopy,
        contentDescription = "Copy text",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val deleteScanIcon = composableLambdaInstance(
    key = -628637669,
    tracked = false
) @Composable {
    Icon(
        imageVector = Icons.Filled.DeleteOutline,
        contentDescription = "Delete scan",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
