/*
 * Draws a bottom bar with two navigation items and a round capture button raised over its center.
 * AppBottomBar gets the current screen from the caller and marks the matching item as selected. It
 * reports taps through onNavigate or onQuickScanClick and keeps no navigation state of its own.
 * NavItem turns its selected flag into an animated color and underline, so switching screens only
 * needs a new currentScreen.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.Screen

/**
 * Material minimal bottom navigation: Home, a raised capture button, and History.
 */
@Composable
fun AppBottomBar(
    currentScreen: Screen,
    onNavigate: (Screen) -> Unit,
    onQuickScanClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The box is 76dp tall, but the surface below is 66dp and sits at the bottom, which leaves a
    // 10dp strip on top for the capture button to rise into.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(76.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Because the surface is declared before the capture button, the button is drawn over it.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(66.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
            shadowElevation = 6.dp,
        ) {
            // SpaceBetween pushes Home to the left and History to the right. The 60dp spacer
            // between them matches the button's width, so neither item sits under it. Each onClick
            // lambda is remembered with onNavigate as its key, so NavItem gets the same instance
            // until the caller passes a new callback.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 34.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Home
                NavItem(
                    label = "Home",
                    icon = Icons.Outlined.Home,
                    selected = currentScreen is Screen.Home,
                    onClick = remember(onNavigate) { { onNavigate(Screen.Home) } },
                    testTag = "nav_item_home"
                )

                // Space for FAB
                Spacer(modifier = Modifier.size(60.dp))

                // History
                NavItem(
                    label = "History",
                    icon = Icons.Outlined.History,
                    selected = currentScreen is Screen.History,
                    onClick = remember(onNavigate) { { onNavigate(Screen.History) } },
                    testTag = "nav_item_history"
                )
            }
        }

        // Elegant Raised Quick Scan FAB
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-1).dp)
                .size(60.dp)
                .shadow(elevation = 4.dp, shape = CircleShape)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surface)
                .padding(5.dp),
            contentAlignment = Alignment.Center
        ) {
            // Remembering the source keeps it across recompositions. With indication set to null,
            // a tap shows no ripple and only runs the callback.
            val fabInteractionSource = remember { MutableInteractionSource() }
            // The 60dp ring has 5dp of padding, which leaves this 50dp primary circle inside a 5dp
            // rim in the surface color. At a -1dp offset the ring spans from -1dp to 59dp, so it
            // rises 11dp above the surface, which starts at 10dp.
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(CircleShape)
                    .background(
                        MaterialTheme.colorScheme.primary
                    )
                    .clickable(
                        interactionSource = fabInteractionSource,
                        indication = null,
                        onClick = onQuickScanClick
                    )
                    .testTag("quick_scan_fab"),
                contentAlignment = Alignment.Center
            ) {
                // The content description is the only label accessibility services get for this
                // button, since it has no text.
                Icon(
                    imageVector = Icons.Outlined.CameraAlt,
                    contentDescription = "Scan an image",
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
        }
    }
}

/**
 * Renders one tab as an icon, a label and an underline. Everything it shows is derived from
 * selected.
 */
@Composable
private fun NavItem(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    testTag: String
) {
    // Springs between onSurface when selected and onSurfaceVariant otherwise. The icon, label and
    // underline all use this one value, so they change color together.
    val iconColor by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        animationSpec = spring(stiffness = 500f),
        label = "navIconColor"
    )

    // Grows from 0dp to 28dp on selection. A damping ratio of 0.78 is below 1, so the bar
    // overshoots a little before it settles. At 0dp an unselected item shows no bar.
    val indicatorWidth by animateDpAsState(
        targetValue = if (selected) 28.dp else 0.dp,
        animationSpec = spring(dampingRatio = 0.78f, stiffness = 420f),
        label = "navIndicatorWidth"
    )

    val interactionSource = remember { MutableInteractionSource() }
    // Padding comes after clickable and testTag, so the tap area includes it. At default font
    // scale the column is 7 + 22 + 3 + 12 + 3 + 2 + 7 = 56dp tall, which fits in the 66dp bar.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .testTag(testTag)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(22.dp),
            tint = iconColor
        )
        Spacer(modifier = Modifier.height(3.dp))
        // The weight switches at once while the color animates.
        Text(
            text = label,
            color = iconColor,
            fontSize = 10.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            lineHeight = 12.sp
        )
        Spacer(modifier = Modifier.height(3.dp))
        // Clipping to CircleShape rounds the 2dp bar's ends.
        Box(
            modifier = Modifier
                .size(width = indicatorWidth, height = 2.dp)
                .clip(CircleShape)
                .background(iconColor)
        )
    }
}
