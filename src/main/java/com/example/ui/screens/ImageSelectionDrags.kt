/*
 * Turns each drag gesture into one of three modes chosen at drag start: resizing the selection by
 * a corner handle, sweeping an index range from an anchor box, or a single page swipe. All state
 * lives in caller-owned MutableState values. onDragStart sets the handle and anchor that onDrag
 * then reads, and onDragEnd clears the per-gesture flags. Selections are contiguous index ranges
 * into rects.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Drag handling for the image selection page: dragging across text boxes draws a range selection,
 * dragging near the selected range's bottom-left/bottom-right corner adjusts it,
 * and a decisive horizontal drag elsewhere swipes to the adjacent page.
 */
internal suspend fun PointerInputScope.detectImageSelectionDrags(
    rects: List<Rect>,
    dragStart: MutableState<Offset?>,
    pageSwipeHandled: MutableState<Boolean>,
    selectedIndices: MutableState<Set<Int>>,
    draggingHandle: MutableState<String?>,
    dragAnchorIndex: MutableState<Int?>,
    onHorizontalSwipe: (Int) -> Unit
) {
    detectDragGestures(
        onDragStart = { offset ->
            dragStart.value = offset
            pageSwipeHandled.value = false
            val range = selectedIndices.value.sorted()
            val startRect = range.firstOrNull()?.let { rects.getOrNull(it) }
            val endRect = range.lastOrNull()?.let { rects.getOrNull(it) }
            val handleRadius = 28.dp.toPx()
            draggingHandle.value = when {
                // The start handle is tested first, so when both corners lie within 28dp of the
                // touch, as with a one-box selection, "start" wins.
                startRect != null &&
                        (offset - Offset(startRect.left, startRect.bottom)).getDistance() <= handleRadius -> "start"
                endRect != null &&
                        (offset - Offset(endRect.right, endRect.bottom)).getDistance() <= handleRadius -> "end"
                else -> null
            }
            if (draggingHandle.value == null) {
                // A touch outside every box clears the selection and keeps no anchor, so the rest
                // of this gesture selects nothing.
                val index = rects.indexOfFirst { it.contains(offset) }
                dragAnchorIndex.value = index.takeIf { it >= 0 }
                selectedIndices.value = if (index >= 0) setOf(index) else emptySet()
            } else {
                dragAnchorIndex.value = null
            }
        },
        onDragEnd = {
            dragStart.value = null
            draggingHandle.value = null
            pageSwipeHandled.value = false
        },
        onDrag = { change, _ ->
            val startOffset = dragStart.value
            val handle = draggingHandle.value
            if (handle != null) {
                // Picks the box whose center is closest to the pointer, even when the pointer is
                // inside none, and is null only when rects is empty.
                val nearestIndex = rects.indices.minByOrNull { index ->
                    val rect = rects[index]
                    (Offset((rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2) - change.position)
                        .getDistance()
                }
                if (nearestIndex != null && selectedIndices.value.isNotEmpty()) {
                    val range = selectedIndices.value.sorted()
                    // The opposite end stays fixed: with {3,4,5}, dragging "start" to box 1 gives
                    // 1..5, while dragging it past 5 to box 7 gives 5..7.
                    val fixedEnd = if (handle == "start") range.last() else range.first()
                    selectedIndices.value = if (nearestIndex <= fixedEnd) {
                        nearestIndex..fixedEnd
                    } else {
                        fixedEnd..nearestIndex
                    }.toSet()
                }
                // Handle drags never trigger page swipes.
                return@detectDragGestures
            }
            if (startOffset != null && !pageSwipeHandled.value) {
                val deltaX = change.position.x - startOffset.x
                // Needs more than 64dp of horizontal travel from the drag start, and more than the
                // vertical travel. A leftward drag (negative deltaX) requests +1.
                if (abs(deltaX) > 64.dp.toPx() && abs(deltaX) > abs(change.position.y - startOffset.y)) {
                    // Stays set until the next drag start or end, so one gesture swipes at most
                    // once and stops extending the selection.
                    pageSwipeHandled.value = true
                    dragAnchorIndex.value = null
                    onHorizontalSwipe(if (deltaX < 0f) 1 else -1)
                }
            }
            if (pageSwipeHandled.value) return@detectDragGestures
            val currentIndex = rects.indexOfFirst { it.contains(change.position) }
            val anchor = dragAnchorIndex.value
            if (currentIndex >= 0 && anchor != null) {
                // Anchor 4 with the pointer over box 2 selects {2,3,4}.
                selectedIndices.value =
                    (if (currentIndex >= anchor) anchor..currentIndex else currentIndex..anchor).toSet()
            }
        }
    )
}
