/*
 * Animates a pager to a target page, suspending until the scroll finishes.
 */
package com.example.ui.screens

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollScanningToPage(pagerState: PagerState, target: Int) {
    pagerState.animateScrollToPage(target)
}
