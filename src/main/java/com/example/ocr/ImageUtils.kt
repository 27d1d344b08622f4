/*
 * Decodes images and PDF pages into bitmaps with a bounded size, saves bitmaps as JPEG files under
 * app-private storage, reads display metadata for a content URI, and draws synthetic sample
 * documents. Content URIs are first copied into a temp file in the cache directory.
 * loadBitmapFromUri deletes its own copy, while stagePdfToCache hands its file to the caller, who
 * passes it to getPdfPageCount, renderPdfPage or getPdfPageSize. Each of those opens and closes
 * its own PdfRenderer. Image downsampling first runs a bounds-only decode, then picks a
 * power-of-two inSampleSize. Loaders report failure as null rather than throwing, while the two
 * save functions declare FileNotFoundException.
 */
package com.example.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Locale

/**
 * Holds no state, so its functions share nothing between calls beyond the files they write or
 * stage.
 */
object ImageUtils {

    /**
     * Loads a bitmap from a URI, downsampling high-resolution images to the given max dimension.
     */
    fun loadBitmapFromUri(context: Context, uri: Uri, maxDimension: Int = 1800): Bitmap? {
        // Rejects a nonpositive limit before any temp file is created.
        if (maxDimension <= 0) return null

        // Declared outside the try so the finally block can still delete the copy when an
        // exception or early return interrupts the work.
        var stagedFile: File? = null
        try {
            // Copy stream to a temporary file in cache so BitmapFactory can decode it twice
            val outputFile = File.createTempFile("shared-image-", ".tmp", context.cacheDir)
            // Assigned straight after creation so that every later exit path, including the
            // null-stream return just below, removes the file.
            stagedFile = outputFile
            // Copy stream to temp file
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(outputFile).buffered().use { output ->
                    input.copyTo(output)
                }
            } ?: return null // Input stream was null

            // An empty copy means there is nothing to decode, so the function returns null and the
            // finally block deletes the temp file.
            if (outputFile.length() <= 0L) return null

            // Decode bounds options
            val options = BitmapFactory.Options().apply {
                // A bounds-only decode fills outWidth and outHeight without allocating pixels and
                // returns no bitmap.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(outputFile.absolutePath, options)

            val width = options.outWidth
            val height = options.outHeight
            // When the bounds decode fails, outWidth and outHeight stay negative, so content that
            // cannot be decoded ends here with null.
            if (width <= 0 || height <= 0) return null

            // Compute sample size
            var inSampleSize = 1
            val maxD = maxOf(width, height)
            // Doubles until the longer side fits. For example, 4000 × 3000 with a limit of 1800
            // tries 4000/1 and then 4000/2 = 2000, both over the limit, and stops at 4, so the
            // decoded bitmap is about 1000 × 750.
            while (maxD / inSampleSize > maxDimension) {
                inSampleSize *= 2
            }

            val finalOptions = BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
                // A new Options object is used so that inJustDecodeBounds is false and real pixels
                // are decoded.
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            return BitmapFactory.decodeFile(outputFile.absolutePath, finalOptions)
        } catch (e: OutOfMemoryError) {
            return null
        } catch (e: Exception) {
            return null
        } finally {
            // Runs on every exit, including the early returns inside the try, so the staged copy
            // never outlives the call.
            stagedFile?.delete()
        }
    }

    /**
     * Loads multiple bitmaps from URIs in order.
     */
    fun loadBitmapsFromUris(context: Context, uris: List<Uri>, maxDimension: Int = 1800): List<Pair<Uri, Bitmap>> {
        // A URI whose image fails to load is skipped, so the result can be shorter than the input
        // list. Each bitmap is paired with its own URI for that reason.
        val result = mutableListOf<Pair<Uri, Bitmap>>()
        for (uri in uris) {
            loadBitmapFromUri(context, uri, maxDimension)?.let {
                result.add(uri to it)
            }
        }
        return result
    }

    /**
     * Loads a Bitmap from a local file path, downsampling large images.
     */
    fun loadBitmapFromFile(path: String, maxDimension: Int = 1800): Bitmap? {
        return try {
            val file = File(path)
            // A missing file returns null before any decode, and any later decode failure is
            // caught below.
            if (!file.exists()) return null

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath, options)

            val outHeight = options.outHeight
            val outWidth = options.outWidth
            var inSampleSize = 1

            // This rule differs from the one in loadBitmapFromUri. The sample size only grows
            // while both halved sides, divided by it, stay at or above the limit. For 4000 × 3000
            // with a limit of 1800, the halves are 2000 × 1500, and 1500 < 1800 stops the loop at
            // 1, so the full 4000 × 3000 is decoded.
            if (outHeight > maxDimension || outWidth > maxDimension) {
                val halfHeight = outHeight / 2
                val halfWidth = outWidth / 2
                while ((halfHeight / inSampleSize) >= maxDimension && (halfWidth / inSampleSize) >= maxDimension) {
                    inSampleSize *= 2
                }
            }

            // No preferred config is set here, so the decoder's default pixel format applies.
            val decodeOptions = BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
            }
            BitmapFactory.decodeFile(file.absolutePath, decodeOptions)
        } catch (e: Exception) {
            // The stack trace is logged and null is returned, matching the other loaders.
            e.printStackTrace()
            null
        }
    }

    /**
     * Rotates a bitmap by given degrees.
     */
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        // The matrix rotates about the origin. createBitmap then returns the bounding box of the
        // rotated image, so 90 or 270 degrees swaps width and height. Filtering smooths angles
        // that are not right angles.
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Crops a centered rectangular portion.
     */
    fun cropCenterBitmap(bitmap: Bitmap, cropFactor: Float = 0.85f): Bitmap {
        // For example, 1000 × 800 at 0.85 gives an 850 × 680 crop at offset (75, 60), keeping
        // equal margins on each side.
        val cropWidth = (bitmap.width * cropFactor).toInt().coerceAtLeast(100)
        val cropHeight = (bitmap.height * cropFactor).toInt().coerceAtLeast(100)
        val xOffset = ((bitmap.width - cropWidth) / 2).coerceAtLeast(0)
        val yOffset = ((bitmap.height - cropHeight) / 2).coerceAtLeast(0)
        return Bitmap.createBitmap(bitmap, xOffset, yOffset, cropWidth, cropHeight)
    }

    /**
     * Saves a Bitmap to the app-local file storage and returns its absolute path.
     */
    @Throws(FileNotFoundException::class)
    fun saveBitmapToInternalStorage(context: Context, bitmap: Bitmap): String {
        // The directory is created on demand. If creation fails, FileOutputStream below throws the
        // declared FileNotFoundException.
        val scansDir = File(context.filesDir, "scans")
        if (!scansDir.exists()) {
            scansDir.mkdirs()
        }
        val fileName = "scan_${System.currentTimeMillis()}.jpg"
        val file = File(scansDir, fileName)
        
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        }
        // Returns the absolute path so callers can reload the image later with loadBitmapFromFile.
        return file.absolutePath
    }

    /**
     * Creates a downscaled thumbnail Bitmap from the source, saves it internally, and returns absolute path.
     */
    @Throws(FileNotFoundException::class)
    fun createAndSaveThumbnail(context: Context, bitmap: Bitmap, maxDim: Int = 300): String {
        // mkdirs creates both the scans directory and its thumbs subdirectory if neither exists.
        val thumbsDir = File(context.filesDir, "scans/thumbs")
        if (!thumbsDir.exists()) {
            thumbsDir.mkdirs()
        }
        val fileName = "thumb_${System.currentTimeMillis()}.jpg"
        val file = File(thumbsDir, fileName)

        val width = bitmap.width
        val height = bitmap.height
        // The scale comes from the longer side. For example, 1200 × 900 with maxDim 300 gives a
        // ratio of 0.25 and a 300 × 225 thumbnail. A ratio of 1 or more keeps the source as it is,
        // so images are never enlarged.
        val ratio = maxDim.toFloat() / (if (width > height) width else height).toFloat()
        
        val thumbnail = if (ratio < 1.0f) {
            val newWidth = (width * ratio).toInt().coerceAtLeast(1)
            val newHeight = (height * ratio).toInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        } else {
            bitmap
        }

        FileOutputStream(file).use { out ->
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, out)
        }
        
        // Only the scaled copy made here is recycled. The caller's bitmap stays usable after the
        // call.
        if (thumbnail != bitmap) {
            thumbnail.recycle()
        }
        return file.absolutePath
    }

    /**
     * Reads image metadata from the source Uri.
     */
    fun getImageMetadata(context: Context, uri: Uri): ImageMetadata {
        // The timestamped fallback name ends in .jpg, so a provider that gives no display name
        // yields the JPEG format below.
        var name = "image_${System.currentTimeMillis()}.jpg"
        var size = 0L

        try {
            // A null projection asks for all columns, and only the first row is read. A missing
            // column index of -1 leaves that fallback unchanged.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (cursor.moveToFirst()) {
                    if (nameIndex != -1) {
                        // A null display name keeps the fallback name.
                        name = cursor.getString(nameIndex) ?: name
                    }
                    if (sizeIndex != -1) {
                        size = cursor.getLong(sizeIndex)
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore cursor read exceptions
        }

        var resolution = "Unknown"
        try {
            // Read dimensions from bounds
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Only bounds are decoded from the stream, so no pixel memory is allocated to read the
            // resolution.
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, options)
            }
            resolution = "${options.outWidth} × ${options.outHeight}"
        } catch (e: Exception) {
            // Keep default fallback
        }

        // Determine source type format from the file name
        val format = if (name.endsWith(".png", ignoreCase = true)) "PNG"
        else if (name.endsWith(".webp", ignoreCase = true)) "WebP"
        else "JPEG"

        // The size is floored to whole KB first and switches to MB only above 1024 KB. For
        // example, 5,242,880 bytes becomes 5120 KB, shown as "5.0 MB", while exactly 1,048,576
        // bytes stays "1024 KB". Locale.US keeps the decimal point a period. A zero or unreported
        // size shows "Direct Capture".
        val formattedSize = if (size > 0) {
            val kb = size / 1024
            if (kb > 1024) {
                String.format(Locale.US, "%.1f MB", kb / 1024.0)
            } else {
                "$kb KB"
            }
        } else {
            "Direct Capture"
        }

        // The format comes only from the name's extension. Anything that is not .png or .webp is
        // reported as JPEG, whatever the actual content.
        return ImageMetadata(name, resolution, formattedSize, format)
    }

    /**
     * Copies a PDF Uri into a temporary cache file for local rendering.
     */
    fun stagePdfToCache(context: Context, uri: Uri): File? {
        // Declared outside the try so a failed copy can delete the file.
        var stagedFile: File? = null
        return try {
            // Unlike the image staging above, a staged file is not deleted here, so the caller owns
            // the returned file; only a failed or empty copy is deleted.
            val outputFile = File.createTempFile("doc-", ".pdf", context.cacheDir)
            stagedFile = outputFile
            // A null input stream deletes the fresh temp file and returns straight out of the
            // function.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(outputFile).buffered().use { output ->
                    input.copyTo(output)
                }
            } ?: run { outputFile.delete(); return null }
            // An empty copy is deleted and treated the same as a missing stream.
            if (outputFile.length() <= 0L) {
                outputFile.delete()
                return null
            }
            outputFile
        } catch (e: Exception) {
            e.printStackTrace()
            // A copy that failed partway is deleted so no partial PDF is left in the cache.
            stagedFile?.delete()
            null
        }
    }

    /**
     * Gets the number of pages in a staged PDF file.
     */
    fun getPdfPageCount(pdfFile: File): Int? {
        return try {
            // Each call opens the file and a new renderer and closes both through use, so this can
            // be called in any order with the render functions.
            ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer -> renderer.pageCount }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Renders a single page of a PDF to a Bitmap scaled to a max dimension.
     * Returns a pair of Bitmap and scale ratio.
     */
    fun renderPdfPage(pdfFile: File, pageIndex: Int, targetMaxDimension: Int = 1800): Pair<Bitmap, Float>? {
        return try {
            // The return null inside these use blocks exits renderPdfPage itself, and use still
            // closes the page, renderer and descriptor. Any index outside 0 until pageCount yields
            // null.
            ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer ->
                    if (pageIndex < 0 || pageIndex >= renderer.pageCount) return null
                    renderer.openPage(pageIndex).use { page ->
                        val width = page.width
                        val height = page.height
                        // Scales so the longer page side equals the target, which also enlarges
                        // small pages. For example, a 612 × 792 page at 1800 gives a ratio of
                        // about 2.27 and a bitmap of about 1390 × 1800. The returned ratio is
                        // bitmap pixels per page unit, so dividing a bitmap coordinate by it gives
                        // the page coordinate.
                        val ratio = targetMaxDimension.toFloat() / maxOf(width, height).toFloat()
                        val targetWidth = (width * ratio).toInt().coerceAtLeast(1)
                        val targetHeight = (height * ratio).toInt().coerceAtLeast(1)
                        val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        // A new ARGB bitmap starts transparent. Filling it with white first gives
                        // areas the page leaves unpainted a paper background.
                        canvas.drawColor(Color.WHITE)
                        // With a null clip and a null transform, the page is scaled to fill the
                        // whole bitmap.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmap to ratio
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Gets the dimensions of a page in a PDF in PDF points (1/72 inch).
     */
    fun getPdfPageSize(pdfFile: File, pageIndex: Int): PdfPageSize? {
        return try {
            // Opens its own renderer per call like the functions above, and returns null for an
            // out-of-range index or a file that cannot be read.
            ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer ->
                    if (pageIndex < 0 || pageIndex >= renderer.pageCount) return null
                    renderer.openPage(pageIndex).use { page ->
                        PdfPageSize(page.width.toFloat(), page.height.toFloat())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Draws sample synthetic documents programmatically.
     */
    fun createSampleDocumentBitmap(type: SampleDocumentType): Bitmap {
        // All coordinates below are absolute pixels on this fixed 1000 × 1350 canvas.
        val width = 1000
        val height = 1350
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        
        // Background
        canvas.drawColor(Color.WHITE)
        
        // Paint Brushes
        val borderPaint = Paint().apply {
            color = Color.rgb(226, 232, 240) // Light slate outline
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
        // The border is inset 16 px on every side and reuses the same stroke paint as the divider
        // lines below.
        canvas.drawRect(Rect(16, 16, width - 16, height - 16), borderPaint)

        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(15, 23, 42) // Slate 900
            textSize = 42f
            isFakeBoldText = true
        }

        val subheaderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(37, 99, 235) // Blue 600
            textSize = 28f
            isFakeBoldText = true
        }

        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(30, 41, 59) // Slate 800
            textSize = 24f
        }

        val metaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(100, 116, 139) // Slate 500
            textSize = 20f
        }

        when (type) {
            SampleDocumentType.CONTRACT -> {
                canvas.drawText("STANDARD SERVICE AGREEMENT", 60f, 110f, headerPaint)
                canvas.drawText("Reference No: AGT-2026-98124 | Date: October 21, 2026", 60f, 160f, metaPaint)
                canvas.drawLine(60f, 190f, width - 60f, 190f, borderPaint)

                var y = 250f
                canvas.drawText("1. PURPOSE AND SCOPE OF WORK", 60f, y, subheaderPaint)
                y += 40f
                val lines = listOf(
                    "This Agreement is entered between SnapText Solutions LLC (\"Provider\")",
                    "and the Client for modern digital document processing and text extraction.",
                    "The Provider agrees to deliver high-fidelity OCR scanning services,",
                    "real-time data conversion, and localized on-device processing capabilities.",
                    "",
                    "2. PRIVACY AND LOCAL DATA RETENTION",
                    "All captured images, character blocks, and extracted notes shall remain",
                    "strictly on the Client's device. No telemetry, customer records, or raw",
                    "media files are transferred or shared with external third-party hosts.",
                    "",
                    "3. PERFORMANCE OBLIGATIONS & WARRANTY",
                    "The extraction engine guarantees standard optical character recognition",
                    "with high accuracy across typed documents, invoices, receipts, and signs.",
                    "Both parties accept terms in good faith upon signature below."
                )
                // Lines starting with "2." or "3." are drawn as subheaders with an extra 20 px
                // above them. Empty strings draw nothing but still advance y by 38 px, which
                // leaves a paragraph gap.
                for (line in lines) {
                    if (line.startsWith("2.") || line.startsWith("3.")) {
                        y += 20f
                        canvas.drawText(line, 60f, y, subheaderPaint)
                    } else {
                        canvas.drawText(line, 60f, y, bodyPaint)
                    }
                    y += 38f
                }

                // The signature lines sit at fixed positions, independent of where the clause text
                // ended.
                canvas.drawText("Authorized Signatory: John Doe, Legal Counsel", 60f, 1100f, metaPaint)
                canvas.drawText("Client Signatory: Jane Smith, Executive Director", 60f, 1140f, metaPaint)
            }

            SampleDocumentType.INVOICE -> {
                canvas.drawText("COMMERCIAL TAX INVOICE", 60f, 110f, headerPaint)
                canvas.drawText("Invoice Number: INV-88231 • Issued: 21 Oct 2026", 60f, 160f, metaPaint)
                canvas.drawLine(60f, 190f, width - 60f, 190f, borderPaint)

                canvas.drawText("Billed To: ACME Corporation Worldwide", 60f, 240f, subheaderPaint)
                canvas.drawText("100 Innovation Boulevard, Tech District, Suite 400", 60f, 280f, bodyPaint)

                // Table Headers
                canvas.drawText("ITEM DESCRIPTION                        QTY    RATE       TOTAL", 60f, 370f, subheaderPaint)
                canvas.drawLine(60f, 390f, width - 60f, 390f, borderPaint)

                // The rows sit at y = 430, 475, 520 and 565, and y ends at 610. That puts the rule
                // at 630, the subtotal at 680, the tax at 720 and the total at 770.
                var y = 430f
                val items = listOf(
                    "1. Document Scanner Pro Suite           1      $450.00    $450.00",
                    "2. Annual Maintenance Support          1      $120.00    $120.00",
                    "3. On-Device OCR Offline Engine        1      $280.00    $280.00",
                    "4. Client Workstation Integration      2      $75.00     $150.00"
                )
                for (item in items) {
                    canvas.drawText(item, 60f, y, bodyPaint)
                    y += 45f
                }

                canvas.drawLine(60f, y + 20f, width - 60f, y + 20f, borderPaint)
                y += 70f
                // The amounts are column-aligned only by padding with spaces, not by measured text
                // widths.
                canvas.drawText("SUBTOTAL:                                         $1,000.00", 60f, y, bodyPaint)
                y += 40f
                canvas.drawText("TAX (8%):                                         $80.00", 60f, y, bodyPaint)
                y += 50f
                canvas.drawText("TOTAL AMOUNT DUE:                                 $1,080.00", 60f, y, subheaderPaint)

                canvas.drawText("Payment Terms: Due within 30 days via Direct Deposit.", 60f, 1120f, metaPaint)
            }

            SampleDocumentType.MEETING_NOTES -> {
                canvas.drawText("PRODUCT SPRINT & ACTION NOTES", 60f, 110f, headerPaint)
                canvas.drawText("Meeting Date: October 21, 2026 • Attendees: Mobile Team", 60f, 160f, metaPaint)
                canvas.drawLine(60f, 190f, width - 60f, 190f, borderPaint)

                // The seven notes run from y = 290 to 554, so the action heading lands at 628 and
                // the three assignments at 673, 713 and 753.
                var y = 240f
                canvas.drawText("KEY OBJECTIVES FOR SNAPTEXT:", 60f, y, subheaderPaint)
                y += 50f
                val notes = listOf(
                    "• Fast on-device camera & gallery image capture.",
                    "• Instant OCR without login or account registration.",
                    "• Clean Material 3 visual hierarchy with subtle borders.",
                    "• Animated laser scanning bar during OCR extraction.",
                    "• Full-text editing mode to correct typos seamlessly.",
                    "• One-tap copy to clipboard and system share sheet.",
                    "• Room database persistence for history retrieval."
                )
                for (note in notes) {
                    canvas.drawText(note, 60f, y, bodyPaint)
                    y += 44f
                }

                y += 30f
                canvas.drawText("ACTION ASSIGNMENTS:", 60f, y, subheaderPaint)
                y += 45f
                canvas.drawText("1. Finalize mobile responsive layout for tablets.", 60f, y, bodyPaint)
                y += 40f
                canvas.drawText("2. Verify zero cloud network dependency.", 60f, y, bodyPaint)
                y += 40f
                canvas.drawText("3. Add storage clear safety confirmation.", 60f, y, bodyPaint)
            }
        }

        // Every branch draws onto the same white canvas, so each call returns a new, independent
        // bitmap.
        return bitmap
    }
}
