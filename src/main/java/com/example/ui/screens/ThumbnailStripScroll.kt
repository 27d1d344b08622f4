/*
 * Animates the thumbnail strip pager to page idx, suspending while it scrolls.
 */
package com.example.ui.screens

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollThumbnailStripToPage(pagerState: PagerState, idx: Int) {
    pagerState.animateScrollToPage(idx)
}
