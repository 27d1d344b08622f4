package com.example.ui

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.AppThemeMode
import com.example.data.PreferencesManager
import com.example.data.ScanEntity
import com.example.ocr.ImageMetadata
import com.example.ocr.ImageUtils
import com.example.ocr.OcrEngine
import com.example.ocr.OcrResult
import com.example.ocr.SampleDocumentType
import com.example.util.SnapTextNotifications
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

// Free-tier daily scan limit.
private const val FREE_DAILY_SCAN_LIMIT = 3

class MainViewModel(application: Application) : AndroidViewModel(application) {
    // Shared id for pages of a multi-page batch; null for single pages.
    internal var currentBatchId: String? = null

    // Original PDF kept around so its pages can be scanned from the source document.
    internal var stagedPdfFile: File? = null

    private val db = AppDatabase.getDatabase(application)
    internal val scanDao = db.scanDao()
    private val prefs = PreferencesManager(application)

    /**
     * Users who have not finished onboarding start on the onboarding screen.
     */
    private val _currentScreen = MutableStateFlow<Screen>(
        if (prefs.isOnboardingCompleted()) Screen.Home else Screen.Onboarding
    )
    val currentScreen = _currentScreen.asStateFlow()

    // Navigation stack for seamless back history
    private val screenStack = mutableListOf<Screen>()

    // Theme states
    private val _themeMode = MutableStateFlow(prefs.getThemeMode())
    val themeMode = _themeMode.asStateFlow()

    // Scanner & Image states
    internal val _selectedBitmap = MutableStateFlow<Bitmap?>(null)
    val selectedBitmap = _selectedBitmap.asStateFlow()

    internal val _imageMetadata = MutableStateFlow<ImageMetadata?>(null)
    val imageMetadata = _imageMetadata.asStateFlow()

    // Holds live per-page scan state for the batch flow.
    internal val _pages = MutableStateFlow<List<ScanPage>>(emptyList())
    val pages = _pages.asStateFlow()

    // Which page currently has focus on the ScanningScreen.
    internal val _currentPageIndex = MutableStateFlow(0)
    val currentPageIndex = _currentPageIndex.asStateFlow()

    // Set when the user picks a document that can't be imported.
    internal val _docImportError = MutableStateFlow<String?>(null)
    val docImportError = _docImportError.asStateFlow()

    // Daily free-scan limit counter (scans used today + scans left).
    private val _scansUsedToday = MutableStateFlow(prefs.scansUsedForToday())
    /**
     * For example, 1 scan used gives 2 remaining. A count above 3 clamps to 0. The initial value
     * of 3 only holds until the first emission.
     */
    val scansRemainingToday: StateFlow<Int> = RemainingPagesFlow(_scansUsedToday)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 3)

    // Set to true when a free user runs out of today's scans; cleared by clearDailyLimitSignal.
    private val _dailyLimitReached = MutableStateFlow<Boolean?>(null)
    val dailyLimitReached = _dailyLimitReached.asStateFlow()

    /**
     * Null means there is no pending signal to show.
     */
    fun clearDailyLimitSignal() { _dailyLimitReached.value = null }

    // Supplied by the host; defaults to "not premium" (no quota bypass) until set.
    var isPremiumProvider: () -> Boolean = { false }

    // Scans / History states
    val allScans = scanDao.getAllScans()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val recentScans = RecentScansFlow(allScans)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    val filteredScans = combine(allScans, _searchQuery) { list, query ->
        filteredScansFilter(list, query)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Storage info
    internal val _storageInfo = MutableStateFlow("Calculating...")
    val storageInfo = _storageInfo.asStateFlow()

    init {
        // Compute the initial storage usage
        updateStorageInfo()
        
        // Initialize PDFBox resources
        PDFBoxResourceLoader.init(application.applicationContext)
    }

    fun completeOnboarding() {
        prefs.setOnboardingCompleted(true)
        navigateTo(Screen.Home, true)
    }

    fun setThemeMode(mode: AppThemeMode) {
        prefs.setThemeMode(mode)
        _themeMode.value = mode
    }

    fun navigateTo(screen: Screen, clearStack: Boolean = false) {
        if (clearStack) {
            screenStack.clear()
        } else if (_currentScreen.value != screen) {
            screenStack.add(_currentScreen.value)
        }
        _currentScreen.value = screen
    }

    fun handleBack(): Boolean {
        if (screenStack.isNotEmpty()) {
            val prev = screenStack.removeAt(screenStack.size - 1)
            _currentScreen.value = prev
            return true
        }
        // If stack is empty and not on HOME, go HOME
        if (_currentScreen.value != Screen.Home && prefs.isOnboardingCompleted()) {
            _currentScreen.value = Screen.Home
            return true
        }
        return false
    }

    fun onImagePicked(uri: Uri, context: Context, autoScan: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            com.example.ui.onImagePicked(context, uri, this@MainViewModel, autoScan)
        }
    }

    fun onSamplePicked(type: SampleDocumentType, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            SamplePickedWork(type, this@MainViewModel)()
        }
    }

    fun rotateSelectedImage() {
        // The bitmap is captured before launching. A null selection does nothing.
        val bitmap = _selectedBitmap.value ?: return
        viewModelScope.launch(Dispatchers.Default) {
            RotateSelectedImageWork(bitmap, this@MainViewModel)()
        }
    }

    fun cropSelectedImage() {
        val bitmap = _selectedBitmap.value ?: return
        viewModelScope.launch(Dispatchers.Default) {
            cropSelectedImageTask(bitmap)
        }
    }

    fun startScanning(context: Context) {
        val bitmap = _selectedBitmap.value ?: return
        beginBatch(listOf(bitmap), context, pdfPageIndices = null)
    }

    fun onImagesPicked(uris: List<Uri>, context: Context) {
        if (uris.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            com.example.ui.onImagesPicked(context, uris, this@MainViewModel)
        }
    }

    fun onPdfPicked(uri: Uri, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            com.example.ui.onPdfPicked(context, uri, this@MainViewModel)
        }
    }

    fun onUnsupportedDocumentPicked() {
        _docImportError.value =
            "Word documents (.docx) aren't supported yet. Please share a PDF or an image instead."
    }

    fun clearDocImportError() {
        _docImportError.value = null
    }

    /**
     * Builds a new page batch from already-prepared bitmaps and navigates to ScanningScreen.
     * Every page starts PENDING; the first page is scanned right away.
     */
    internal fun beginBatch(bitmaps: List<Bitmap>, context: Context, pdfPageIndices: List<Int>?) {
        // Only multi-page batches get a shared id, so every page saved from one import can be
        // grouped later. A single page is stored with a null batchId.
        currentBatchId = if (bitmaps.size > 1) UUID.randomUUID().toString() else null
        stagedPdfFile = null
        _pages.value = bitmaps.map { bitmap ->
            ScanPage(
                bitmap = bitmap,
                state = PageScanState.PENDING
            )
        }
        _currentPageIndex.value = 0
        navigateTo(Screen.Scanning, clearStack = true)
        scanPageIfNeeded(0, context)
    }

    /**
     * Single-page batch that is already FAILED with the given message — still navigates to
     * ScanningScreen so the user sees the error instead of nothing happening at all.
     */
    internal fun beginSinglePageBatchWithError(message: String) {
        currentBatchId = null
        stagedPdfFile = null
        _pages.value = listOf(
            ScanPage(
                bitmap = null,
                state = PageScanState.FAILED,
                errorMessage = message
            )
        )
        _currentPageIndex.value = 0
        navigateTo(Screen.Scanning, clearStack = true)
    }

    /** Called by the ScanningScreen whenever focus settles on a different page. */
    fun onPageFocused(index: Int, context: Context) {
        _currentPageIndex.value = index
        scanPageIfNeeded(index, context)
    }

    /** Re-scan a page after a failure, without disturbing the rest of the batch. */
    fun retryPage(index: Int, context: Context) {
        if (_pages.value.getOrNull(index) == null) return
        // The page is reset to PENDING and its old error cleared before the forced rescan.
        updatePage(index) { it.copy(state = PageScanState.PENDING, errorMessage = null) }
        scanPageIfNeeded(index, context, force = true)
    }

    /**
     * Consumes one free scan from today's daily quota. Returns false (and flips the paywall
     * signal) if the user is a free user who's already used their quota today. Premium users
     * are never counted or blocked.
     */
    private fun consumeDailyScanAllowanceIfNeeded(): Boolean {
        // Premium users are neither counted nor blocked.
        if (isPremiumProvider()) return true
        // Three scans per day must match the 3 in scansRemainingToday. At 3 or more used, the user
        // gets the paywall signal and the call returns false.
        if (prefs.scansUsedForToday() >= FREE_DAILY_SCAN_LIMIT) {
            _dailyLimitReached.value = true
            return false
        }
        prefs.incrementScansUsedForToday()
        // The count is reread from prefs rather than incremented locally, so the flow matches what
        // was persisted.
        _scansUsedToday.value = prefs.scansUsedForToday()
        return true
    }

    /** Unless forced, only runs the OCR pipeline on a PENDING page, so swiping back to an
     *  already-scanned page just displays its existing result instead of re-scanning it. */
    internal fun scanPageIfNeeded(index: Int, context: Context, force: Boolean = false) {
        val page = _pages.value.getOrNull(index) ?: return
        // Forced scans (retries) skip this check. Otherwise a page that is already SCANNING,
        // COMPLETED or FAILED is only shown again and never re-run.
        if (!force && page.state != PageScanState.PENDING) return

        // A forced retry does not take from the daily quota, so a failed page can be retried after
        // the limit is reached.
        if (!force && !consumeDailyScanAllowanceIfNeeded()) {
            updatePage(index) {
                it.copy(
                    state = PageScanState.FAILED,
                    errorMessage = "You've used today's 3 free scans. Upgrade to Premium for unlimited scans."
                )
            }
            return
        }

        // The page is marked SCANNING before the coroutine starts. A repeated focus on the same
        // page then returns early at the PENDING check instead of starting a second scan.
        updatePage(index) { it.copy(state = PageScanState.SCANNING) }

        // The application context is kept so the coroutine does not hold on to an Activity.
        val appContext = context.applicationContext
        SnapTextNotifications.showScanStarted(appContext)

        viewModelScope.launch(Dispatchers.IO) {
            scanPageTask(page, appContext, index)
        }
    }

    /**
     * Renders one page of a PDF and runs OCR on it, returning the rendered bitmap together
     * with the recognition result.
     */
    internal suspend fun scanPdfPage(
        pdfFile: File,
        pdfPageIndex: Int
    ): Pair<Bitmap?, OcrResult> {
        val pageSize = ImageUtils.getPdfPageSize(pdfFile, pdfPageIndex)
        val renderResult = ImageUtils.renderPdfPage(pdfFile, pdfPageIndex)
        val bitmap = renderResult?.first
        // If rendering fails, the bitmap is null and the scale falls back to 1f.
        val nativeRenderScale = renderResult?.second ?: 1f

        // The document is closed in finally, so it is released even when recognition throws.
        var document: PDDocument? = null
        try {
            document = PDDocument.load(pdfFile)
            val result = OcrEngine.recognizePdfPage(
                document = document,
                pageIndex = pdfPageIndex,
                pageWidthPt = pageSize?.widthPt ?: 0f,
                pageHeightPt = pageSize?.heightPt ?: 0f,
                renderScale = nativeRenderScale,
                renderPageAsBitmap = { bitmap }
            )
            return bitmap to result
        } finally {
            document?.close()
        }
    }

    internal fun updatePage(index: Int, transform: (ScanPage) -> ScanPage) {
        val current = _pages.value
        // An index that is out of range is ignored, for example when a page was deleted while its
        // scan was still running.
        if (index !in current.indices) return
        // The list is replaced rather than mutated in place, so the StateFlow receives a new value
        // and emits it.
        _pages.value = current.toMutableList().apply {
            this[index] = transform(this[index])
        }
    }

    fun deleteCurrentPageScan(context: Context) {
        val index = _currentPageIndex.value
        val page = _pages.value.getOrNull(index) ?: return
        // Only pages that were saved to the database can be deleted here.
        val savedId = page.savedScanId ?: return

        viewModelScope.launch(Dispatchers.IO) {
            val scan = scanDao.getScanById(savedId)
            if (scan != null) {
                // File deletion failures are swallowed so the database row is still removed.
                scan.imagePath?.let { try { File(it).delete() } catch (e: Exception) {} }
                scan.thumbnailPath?.let { try { File(it).delete() } catch (e: Exception) {} }
            }
            scanDao.deleteById(savedId)
            withContext(Dispatchers.Main) {
                deleteCurrentPageScanUpdate(index)
            }
        }
    }

    fun reopenScan(scan: ScanEntity, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            ReopenScanWork(scan, this@MainViewModel)()
        }
    }

    fun deleteScan(scan: ScanEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            deleteScanTask(scan)
        }
    }

    fun clearAllScans() {
        viewModelScope.launch(Dispatchers.IO) {
            scanDao.deleteAllScans()
            // Clean scanned image folders
            val scansDir = File(getApplication<Application>().filesDir, "scans")
            if (scansDir.exists()) {
                scansDir.listFiles()?.forEach { it.deleteRecursively() }
            }
            withContext(Dispatchers.Main) {
                clearAllScansStorageUpdate()
            }
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    internal fun updateStorageInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val count = scanDao.getScanCount()
            val scansDir = File(getApplication<Application>().filesDir, "scans")
            var size = 0L
            if (scansDir.exists()) {
                scansDir.walk().filter { it.isFile }.forEach { size += it.length() }
            }
            // Above 1 MiB the size is shown in MB with one decimal, e.g. 1572864 bytes gives "1.5
            // MB". Otherwise it is whole KB rounded down, e.g. 1500 bytes gives "1 KB".
            val sizeStr = if (size > 1024 * 1024) {
                String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0))
            } else {
                "${size / 1024} KB"
            }
            withContext(Dispatchers.Main) {
                StorageInfoUpdate(this@MainViewModel, count, sizeStr).update()
            }
        }
    }
}
