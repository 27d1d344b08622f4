/*
 * Shows every page of the current scan batch and keeps three views of one position in step: the
 * view model's currentPageIndex, the pager and the thumbnail strip. A change to currentPageIndex
 * scrolls the pager, and each page the pager settles on is reported back through onPageFocused.
 * Thumbnail taps and swipe callbacks scroll the pager directly. Each page shows a spinner, an
 * error with a retry button, or its image with word boxes plus the recognized text and counts.
 * Word selections are kept per page in a map held here, and Copy puts the selected words, or all
 * of the text when none are selected, on the clipboard.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.example.ocr.OcrWord
import com.example.ui.MainViewModel
import com.example.ui.PageScanState
import com.example.ui.ScanPage
import kotlinx.coroutines.launch

/**
 * The pages of the current batch: a pager of page results, a thumbnail strip to jump between
 * pages, and the copy / delete actions for the page shown.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ScanningScreen(vm: MainViewModel, snackbarHostState: SnackbarHostState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pages by vm.pages.collectAsState()
    val currentPageIndex by vm.currentPageIndex.collectAsState()
    // Starts on the view model's page. The count lambda reads pages each time it is called, so the
    // pager follows pages being added and removed.
    val pagerState = rememberPagerState(initialPage = currentPageIndex) { pages.size }
    // Word selection of each page (indices into its result's words); reset when pages are removed.
    val selections = remember(pages.size) { mutableMapOf<Int, MutableState<Set<Int>>>() }
    // Creates an empty selection for a page on first use. Because the map is keyed on pages.size,
    // adding a page also clears every page's selection.
    fun selectionOf(page: Int) = selections.getOrPut(page) { mutableStateOf(emptySet()) }

    // Reruns when the index or the page count changes. The range check skips an index past the end
    // of a shrunk list, and the currentPage check avoids scrolling to the page already shown.
    LaunchedEffect(currentPageIndex, pages.size) {
        if (currentPageIndex in pages.indices && pagerState.currentPage != currentPageIndex) {
            scrollScanningToPage(pagerState, currentPageIndex)
        }
    }
    // Keyed on pagerState only, so one collector runs for the life of the screen. settledPage
    // changes once scrolling stops, not during a drag, and the page is checked against the view
    // model's current list before it is reported.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.collect { page ->
            if (page in vm.pages.value.indices) vm.onPageFocused(page, context)
        }
    }

    Column(Modifier.fillMaxSize()) {
        // The title counter uses currentPage, which updates during a swipe, for example "Page 2 of
        // 3". A single page shows "Scan result" instead.
        TopAppBar(
            title = {
                Text(
                    if (pages.size > 1) "Page ${pagerState.currentPage + 1} of ${pages.size}" else "Scan result",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            navigationIcon = { BackButton { vm.handleBack() } }
        )
        LazyRow(
            modifier = Modifier.fillMaxWidth().testTag("thumbnail_strip"),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            itemsIndexed(pages) { index, page ->
                val shape = RoundedCornerShape(8.dp)
                // The highlight follows the pager's currentPage, so the border moves during a
                // swipe, before the page settles and is reported.
                val selected = index == pagerState.currentPage
                // Converted once per page bitmap. A page without a bitmap shows its 1-based number
                // instead.
                val thumbnail = remember(page.bitmap) { page.bitmap?.asImageBitmap() }
                // A tap scrolls the pager in the screen's scope. The view model hears of the new
                // page only after the pager settles.
                Box(
                    modifier = Modifier
                        .size(width = 48.dp, height = 64.dp)
                        .clip(shape)
                        .border(
                            if (selected) 2.dp else 1.dp,
                            if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                            shape
                        )
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { scope.launch { scrollThumbnailStripToPage(pagerState, index) } },
                    contentAlignment = Alignment.Center
                ) {
                    if (thumbnail != null) {
                        Image(thumbnail, contentDescription = "Page ${index + 1}", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        Text("${index + 1}", style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).fillMaxWidth().testTag("scanning_pager")
        ) { index ->
            val page = pages.getOrNull(index) ?: return@HorizontalPager
            // A missing page renders nothing, which covers a pager count that is briefly ahead of
            // pages. Swipe deltas are clamped to the page range: +1 on the last of 3 pages stays
            // at index 2, and coerceAtLeast(0) keeps the upper bound valid when there are no
            // pages.
            PageContent(page, selectionOf(index), onRetry = { vm.retryPage(index, context) }) { delta ->
                val target = (pagerState.currentPage + delta).coerceIn(0, (pagerState.pageCount - 1).coerceAtLeast(0))
                scope.launch { scrollScanningToPage(pagerState, target) }
            }
        }
        // The actions follow the page the pager shows right now, not the settled page.
        val page = pages.getOrNull(pagerState.currentPage)
        val result = page?.result
        // The row appears when there is something to copy (a finished page with a result) or
        // something to delete (a saved page). Each button inside checks its own condition again.
        if (page != null && (page.state == PageScanState.DONE && result != null || page.savedScanId != null)) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (page.state == PageScanState.DONE && result != null) {
                    // With no selection, the full text is copied. Otherwise the selected word
                    // indices are copied in ascending order and joined with spaces, so the result
                    // follows word-list order, not tap order. Indices past the end of the word
                    // list are dropped. For example, selection {4, 1} copies word 1 and then word
                    // 4.
                    Button(
                        onClick = {
                            val selection = selectionOf(pagerState.currentPage).value
                            val text = if (selection.isEmpty()) result.fullText
                            else selection.sorted().mapNotNull { result.words.getOrNull(it)?.text }.joinToString(" ")
                            putOnClipboard(context, "Scanned text", text)
                            scope.launch { snackbarHostState.showSnackbar("Copied") }
                        },
                        modifier = Modifier.weight(1f)
                    ) { Text("Copy") }
                }
                if (page.savedScanId != null) {
                    // No page index is passed here; the call takes only the context.
                    OutlinedButton(onClick = { vm.deleteCurrentPageScan(context) }, modifier = Modifier.weight(1f)) {
                        Text("Delete")
                    }
                }
            }
        }
    }
}

/**
 * Renders one page according to its scan state. The whole column scrolls vertically, so long text
 * fits below the image.
 */
@Composable
private fun PageContent(
    page: ScanPage,
    selection: MutableState<Set<Int>>,
    onRetry: () -> Unit,
    onHorizontalSwipe: (Int) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when (page.state) {
            // A pending page and a page being scanned look the same: a spinner and a message.
            PageScanState.PENDING, PageScanState.SCANNING -> {
                CircularProgressIndicator(Modifier.padding(top = 48.dp))
                Text("Extracting text…")
            }
            PageScanState.FAILED -> {
                // A generic message is shown when the page has no error text.
                Text(page.errorMessage ?: "We couldn't scan this page.", color = MaterialTheme.colorScheme.error)
                Button(onClick = onRetry) { Text("Retry") }
            }
            PageScanState.DONE -> {
                val result = page.result
                // The image and its boxes are drawn only while the page still has its bitmap. A
                // missing result gives an empty word list, so the image shows with no boxes.
                page.bitmap?.let { WordBoxesImage(it, result?.words.orEmpty(), selection, onHorizontalSwipe) }
                if (result != null) {
                    val small = MaterialTheme.typography.bodySmall
                    val muted = MaterialTheme.colorScheme.onSurfaceVariant
                    // SelectionContainer allows long-press text selection inside the text itself,
                    // separate from the word-box selection used by Copy.
                    SelectionContainer(Modifier.fillMaxWidth()) { Text(result.fullText) }
                    Column(Modifier.fillMaxWidth()) {
                        Text("${result.characterCount} characters · ${result.wordCount} words · ${result.lineCount} lines", style = small, color = muted)
                        // The confidence note is hidden when blank. The language line is always
                        // shown.
                        if (result.confidenceNote.isNotBlank()) Text(result.confidenceNote, style = small, color = muted)
                        Text(result.languageDetected, style = small, color = muted)
                    }
                }
            }
        }
    }
}

/**
 * The page image with a box over each recognized word; dragging selects words (see
 * detectImageSelectionDrags) and a decisive horizontal drag turns the page.
 */
@Composable
private fun WordBoxesImage(
    bitmap: Bitmap,
    words: List<OcrWord>,
    selection: MutableState<Set<Int>>,
    onHorizontalSwipe: (Int) -> Unit
) {
    val image = remember(bitmap) { bitmap.asImageBitmap() }
    // Starts at zero, so every rect is zero-sized until the first layout reports the real size.
    var size by remember { mutableStateOf(IntSize.Zero) }
    // Boxes are in bitmap pixels; scale them to the displayed size.
    val rects = remember(words, size, bitmap) {
        // Separate x and y factors are used. For example, a 1000x2000 bitmap shown at 250x500
        // gives 0.25 for both, and a box left edge of 400 maps to 100. The aspectRatio below
        // matches the bitmap, so the two factors come out nearly equal.
        val sx = size.width / bitmap.width.toFloat()
        val sy = size.height / bitmap.height.toFloat()
        words.map { Rect(it.boundingBox.left * sx, it.boundingBox.top * sy, it.boundingBox.right * sx, it.boundingBox.bottom * sy) }
    }
    // Drag state is kept across recompositions and passed as MutableState objects to
    // detectImageSelectionDrags, so it outlives each pointer event.
    val dragStart = remember { mutableStateOf<Offset?>(null) }
    val pageSwipeHandled = remember { mutableStateOf(false) }
    val draggingHandle = remember { mutableStateOf<String?>(null) }
    val dragAnchorIndex = remember { mutableStateOf<Int?>(null) }
    val boxColor = MaterialTheme.colorScheme.primary
    // heightIn caps the image at 280 dp, and aspectRatio keeps the bitmap's shape, so FillBounds
    // does not distort it and box coordinates map linearly.
    Image(
        bitmap = image,
        contentDescription = "Scanned page",
        contentScale = ContentScale.FillBounds,
        modifier = Modifier
            .heightIn(max = 280.dp)
            .aspectRatio(bitmap.width / bitmap.height.toFloat())
            .onSizeChanged { size = it }
            .pointerInput(rects) {
                // pointerInput is keyed on rects, so the gesture handler restarts with fresh boxes
                // after a resize or a new word list. Without that key it would keep hit-testing
                // the old rectangles.
                detectImageSelectionDrags(
                    rects, dragStart, pageSwipeHandled, selection, draggingHandle, dragAnchorIndex, onHorizontalSwipe
                )
            }
            .drawWithContent {
                // The image is drawn first so the boxes sit on top of it. Selected words get a
                // filled box at 0.35 alpha and the others a 1 dp outline at 0.5 alpha. Because
                // selection.value is read here, a selection change only reruns drawing.
                drawContent()
                rects.forEachIndexed { index, rect ->
                    if (index in selection.value) {
                        drawRect(boxColor.copy(alpha = 0.35f), rect.topLeft, rect.size)
                    } else {
                        drawRect(boxColor.copy(alpha = 0.5f), rect.topLeft, rect.size, style = Stroke(1.dp.toPx()))
                    }
                }
            }
    )
}
