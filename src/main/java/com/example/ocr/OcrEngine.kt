package com.example.ocr

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Base64
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException


/**
 * Private log tag, visible only within this file.
 */
private const val TAG = "OcrEngine"

/**
 * Text extraction for photos and PDF pages.
 *
 * For every PDF page the native text layer is read first with PDFBox:
 *
 *  1. If the page has embedded text → use it directly, with word bounding boxes
 *     taken from the text positions and scaled to the rendered bitmap.
 *  2. If the page has no embedded text (a scanned/image-only page) → render the
 *     page, then run ML Kit text recognition on the rendered bitmap.
 *
 * In both strategies, word-level bounding boxes are preserved so the page
 * viewer's overlay highlight works for every page uniformly.
 *
 * `recognizeText(bitmap)` is the photo path — it has no native text to fall back
 * on, so it always uses ML Kit directly. `recognizeTextWithAi` is an optional
 * cloud path that falls back to on-device results.
 */
object OcrEngine {

    /**
     * The client is created on first use and then shared by every call.
     */
    private val mlKitRecognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    suspend fun recognizeText(bitmap: Bitmap): OcrResult {
        return recognizeWithMlKit(bitmap, fallbackNote = "Processed on this device. No internet connection required.")
    }

    /**
     * Optional cloud OCR path. Falls back to [offlineFallback], or to on-device ML Kit
     * when none is given, if the request fails, times out, or returns no text.
     */
    suspend fun recognizeTextWithAi(bitmap: Bitmap, offlineFallback: OcrResult? = null): OcrResult {
        // Give the cloud request a short budget, then fall back to the on-device result.
        return try {
            // The 10 s budget covers downscaling, compression, connect and read together. The 2 s
            // connect plus 9 s read timeouts can add up to more than the budget, so this outer
            // limit is the one that normally decides.
            withTimeout(10_000L) {
        val text = withContext(Dispatchers.IO) {
            // Downscale so the longest side is at most 1600 px before upload.
            val maxSide = maxOf(bitmap.width, bitmap.height)
            // The longest side is capped at 1600 px. For example, 4000×3000 gives a scale of 0.4
            // and becomes 1600×1200.
            val optimized = if (maxSide > 1600) {
                val scale = 1600f / maxSide
                Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt().coerceAtLeast(1),
                    (bitmap.height * scale).toInt().coerceAtLeast(1),
                    true
                )
            } else {
                bitmap
            }
            val jpeg = ByteArrayOutputStream().use { stream ->
                optimized.compress(Bitmap.CompressFormat.JPEG, 82, stream)
                // Only recycle the scaled copy, never the caller's source bitmap.
                if (optimized !== bitmap) {
                    // The JPEG bytes are already in the stream, so the scaled copy can be released
                    // here. The caller's bitmap is left alone.
                    optimized.recycle()
                }
                Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
            }
            val connection = (URL(System.getProperty("snaptext.ocr_url") ?: "https://ocr-service.example/api/ocr").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 2_000
                readTimeout = 9_000
                // doOutput must be set before the request body is written to outputStream.
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
            }
            try {
                OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(JSONObject().put("imageBase64", jpeg).put("mimeType", "image/jpeg").toString())
                }
                val code = connection.responseCode
                // errorStream can be null, and orEmpty then gives an empty body.
                val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                // A non-2xx status throws, which is caught below and leads to the on-device
                // fallback.
                if (code !in 200..299) throw IllegalStateException("Cloud AI OCR failed ($code)")
                body
            } finally {
                connection.disconnect()
            }
        }

        // A body that is not JSON throws JSONException, which also leads to the fallback.
        val json = JSONObject(text)
        val markdown = json.optString("extractedText", "").trim()
            // A blank result is treated as a failure so the fallback runs instead of returning
            // empty text.
            if (markdown.isBlank()) throw IllegalStateException("AI returned empty text")
            // The cloud result carries an empty word list, so the viewer has no boxes to highlight
            // for it.
            OcrResult(
            fullText = markdown,
            characterCount = markdown.length,
            wordCount = markdown.split(Regex("\\s+")).count { it.isNotBlank() },
            lineCount = markdown.lines().size,
            confidenceNote = json.optString("confidenceNote", "Extracted directly from the image using AI."),
            languageDetected = json.optString("languageDetected", "Auto-detected"),
            isAiModel = true,
            words = emptyList()
            )
                }
        } catch (error: CancellationException) {
            // TimeoutCancellationException is a CancellationException, so it has to be picked out
            // here. Any other cancellation comes from the caller and is rethrown rather than
            // turned into a fallback result. This catch must stay above the Exception catch, which
            // would otherwise swallow cancellation.
            if (error !is TimeoutCancellationException) throw error
            Log.w(TAG, "Cloud AI OCR timed out; falling back to local extraction.")
            offlineFallback ?: recognizeWithMlKit(bitmap, fallbackNote = "Extracted via on-device OCR engine")
        } catch (error: Exception) {
            Log.w(TAG, "Cloud AI OCR unavailable; falling back to local extraction: ${error.message}")
            offlineFallback ?: recognizeWithMlKit(bitmap, fallbackNote = "Extracted via on-device OCR engine")
        }
    }

    private suspend fun recognizeWithMlKit(bitmap: Bitmap, fallbackNote: String): OcrResult =
        suspendCancellableCoroutine { continuation ->
            val image = InputImage.fromBitmap(bitmap, 0)
            mlKitRecognizer.process(image)
                .addOnSuccessListener { visionText ->
                    val fullText = visionText.text.trim()
                    // The line count is whichever is larger: ML Kit's detected lines or the
                    // newline-separated lines of the trimmed text.
                    val lineCount = if (fullText.isEmpty()) 0 else {
                        visionText.textBlocks.sumOf { it.lines.size }.coerceAtLeast(fullText.lines().size)
                    }
                    val wordCount = if (fullText.isEmpty()) 0 else {
                        fullText.split(Regex("\\s+")).count { it.isNotBlank() }
                    }
                    val words = extractWords(visionText)

                    continuation.resume(
                        OcrResult(
                            fullText = fullText,
                            characterCount = fullText.length,
                            wordCount = wordCount,
                            lineCount = lineCount,
                            confidenceNote = fallbackNote,
                            languageDetected = "On-Device Detection",
                            isAiModel = false,
                            words = words
                        )
                    )
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }

    /**
     * Flattens ML Kit's block > line > element hierarchy into one flat list of words,
     * each paired with its bounding box in the source bitmap's pixel coordinates.
     */
    private fun extractWords(visionText: Text): List<OcrWord> {
        val words = mutableListOf<OcrWord>()
        for (block in visionText.textBlocks) {
            for (line in block.lines) {
                for (element in line.elements) {
                    // Elements without a bounding box are dropped, so words can hold fewer entries
                    // than wordCount.
                    val box = element.boundingBox ?: continue
                    if (element.text.isNotBlank()) {
                        words.add(OcrWord(text = element.text, boundingBox = RectF(box)))
                    }
                }
            }
        }
        return words
    }

    /**
     * OCR a single PDF page. First tries to read the page's native embedded text
     * layer; only falls back to rendering the page and running ML Kit OCR on that
     * rendered bitmap if the page has no usable embedded text (i.e. it's a
     * scanned/image-only page).
     *
     * @param document the PDFBox document the page belongs to.
     * @param pageIndex zero-based page index.
     * @param pageWidthPt page width in PDF points (1/72 inch).
     * @param pageHeightPt page height in PDF points (1/72 inch).
     * @param renderScale the scale factor used when rendering this page for
     *   display — word bounding boxes from native text extraction are in PDF
     *   points, so they're multiplied by this factor to match the display
     *   bitmap's pixel coordinates, same as ML Kit's output from that bitmap.
     * @param renderPageAsBitmap suspend lambda that renders this page and returns
     *   the bitmap, used ONLY if native text extraction yields nothing usable.
     */
    suspend fun recognizePdfPage(
        document: PDDocument,
        pageIndex: Int,
        pageWidthPt: Float,
        pageHeightPt: Float,
        renderScale: Float,
        renderPageAsBitmap: suspend () -> Bitmap?
    ): OcrResult {
        val nativeText = tryExtractNativePdfText(document, pageIndex, renderScale)
        // Whitespace-only native text is treated the same as none.
        if (nativeText != null && nativeText.fullText.isNotBlank()) {
            Log.d(
                TAG,
                "PDF page $pageIndex: using native text (${nativeText.characterCount} chars, ${nativeText.words.size} words)"
            )
            return nativeText
        }

        Log.d(TAG, "PDF page $pageIndex: no native text found, falling back to OCR of rendered bitmap")
        // Rendering happens only here, so pages with a text layer are never rendered for OCR.
        val bitmap = renderPageAsBitmap()
            ?: return OcrResult(
                fullText = "",
                characterCount = 0,
                wordCount = 0,
                lineCount = 0,
                confidenceNote = "Could not render this page.",
                languageDetected = "Unknown"
            )
        return recognizeWithMlKit(bitmap, fallbackNote = "Extracted via on-device OCR engine (scanned PDF page)")
    }

    /**
     * Reads a single page's native embedded text and per-word bounding boxes using
     * PDFBox. Returns null if the page has no text or PDFBox fails for any reason,
     * so the caller can fall back cleanly rather than crash.
     *
     * Word segmentation: we override [PDFTextStripper.writeString] to capture each
     * contiguous run of non-whitespace characters as a word candidate alongside the
     * union of its characters' bounding boxes, flushing a word whenever we hit
     * whitespace or run out of characters, so both paths produce comparable
     * [OcrWord] output.
     */
    private fun tryExtractNativePdfText(document: PDDocument, pageIndex: Int, renderScale: Float): OcrResult? {
        return try {
            val words = mutableListOf<OcrWord>()
            val textBuilder = StringBuilder()

            val stripper = object : PDFTextStripper() {
                private val currentLineWords = mutableListOf<Pair<String, RectF>>()
                private var lastBaselineY = -1f

                override fun writeString(text: String, textPositions: MutableList<TextPosition>) {
                    // PDFTextStripper hands us one already-resolved string per
                    // text run, plus a parallel list of glyph positions sharing
                    // the same index space. Segment the run into words by
                    // watching for whitespace characters within `text`, and by
                    // union-ing bounding boxes of the non-whitespace positions
                    // between two whitespace characters' glyphs.
                    if (textPositions.isEmpty()) return

                    var wordStartIndex = 0
                    var wordMinX = Float.MAX_VALUE
                    var wordMinY = Float.MAX_VALUE
                    var wordMaxX = Float.MIN_VALUE
                    var wordMaxY = Float.MIN_VALUE

                    fun flushWord(upToExclusive: Int) {
                        if (upToExclusive <= wordStartIndex) return
                        val wordText = text.substring(wordStartIndex, upToExclusive)
                        // The MAX_VALUE check means at least one glyph box was merged, so a word
                        // never gets the reset sentinel corners.
                        if (wordText.isNotBlank() && wordMinX != Float.MAX_VALUE) {
                            // Boxes are in PDF points and are multiplied by renderScale. For
                            // example, with renderScale 2, a glyph at x = 100 pt lands at 200 px
                            // in the rendered bitmap.
                            words.add(
                                OcrWord(
                                    text = wordText,
                                    boundingBox = RectF(
                                        wordMinX * renderScale,
                                        wordMinY * renderScale,
                                        wordMaxX * renderScale,
                                        wordMaxY * renderScale
                                    )
                                )
                            )
                        }
                        wordMinX = Float.MAX_VALUE
                        wordMinY = Float.MAX_VALUE
                        wordMaxX = Float.MIN_VALUE
                        wordMaxY = Float.MIN_VALUE
                    }

                    for (i in 0 until textPositions.size) {
                        // Indices past the end of text are treated as whitespace. A missing
                        // character then ends the current word instead of throwing.
                        val ch = text.getOrNull(i) ?: ' '
                        if (ch.isWhitespace()) {
                            flushWord(i)
                            wordStartIndex = i + 1
                        } else {
                            val position = textPositions[i]
                            val x = position.getXDirAdj()
                            // YDirAdj is taken as the glyph baseline, so subtracting the height
                            // gives the top edge of the glyph box.
                            val y = position.getYDirAdj() - position.getHeightDir()
                            val w = position.getWidthDirAdj()
                            val h = position.getHeightDir()
                            if (x < wordMinX) wordMinX = x
                            if (y < wordMinY) wordMinY = y
                            if (x + w > wordMaxX) wordMaxX = x + w
                            if (y + h > wordMaxY) wordMaxY = y + h
                        }
                    }
                    flushWord(text.length)
                    textBuilder.append(text)
                    // Calling super keeps the stripper's normal output, which is the text that
                    // getText returns.
                    super.writeString(text, textPositions)
                }
            }

            // PDFBox page numbers are 1-based and inclusive, so both bounds set to pageIndex + 1
            // select exactly one page.
            stripper.startPage = pageIndex + 1
            stripper.endPage = pageIndex + 1
            // Text is ordered by position on the page rather than by content-stream order.
            stripper.sortByPosition = true

            // The words list is filled as a side effect of getText through writeString. The
            // OcrResult below must therefore be built only after this call.
            val fullText = stripper.getText(document).trim()
            // A page with no text returns null, so the caller renders and OCRs it instead.
            if (fullText.isEmpty()) return null

            val lineCount = fullText.lines().size
            val wordCount = fullText.split(Regex("\\s+")).count { it.isNotBlank() }

            OcrResult(
                fullText = fullText,
                characterCount = fullText.length,
                wordCount = wordCount,
                lineCount = lineCount,
                confidenceNote = "Extracted from the document's native text layer.",
                languageDetected = "Document text",
                isAiModel = false,
                words = words
            )
        } catch (error: Exception) {
            Log.w(TAG, "Native PDF text extraction failed for page $pageIndex, will fall back to OCR: ${error.message}")
            null
        }
    }
}
