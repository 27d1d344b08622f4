/*
 * Exercises scanning end to end: images, camera photos, PDFs, samples and shared files reach the
 * app through the view model or its pickers, and the tests check the page states, extracted text,
 * saved rows, files and notifications that follow. Test pages are bitmaps drawn here from lines of
 * text, turned into PNG bytes and offered through a FileProvider content URI. answer completes
 * whichever picker the app started by returning a result to the activity, and awaitThat polls the
 * UI until a condition holds or its time runs out.
 */
package com.example

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.data.AppDatabase
import com.example.data.PreferencesManager
import com.example.host.AppHost
import com.example.ui.MainViewModel
import com.example.ui.PageScanState
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J3-J11, J13, J22 and the scan rules (title, daily limit). */
class ScanTest : AppTest() {
    private fun page(vararg lines: String): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 56f }
        // Width is the widest line plus 80 but never below 900, and height is 100 plus 90 per
        // line; one short line gives 900 × 190, the size the image test expects.
        val width = 80 + (lines.maxOfOrNull { paint.measureText(it) } ?: 0f).toInt().coerceAtLeast(820)
        return Bitmap.createBitmap(width, 100 + 90 * lines.size, Bitmap.Config.ARGB_8888).also { b ->
            Canvas(b).apply { drawColor(Color.WHITE); lines.forEachIndexed { i, l -> drawText(l, 40f, 100f + 90 * i, paint) } }
        }
    }

    private fun pngBytes(vararg lines: String) = ByteArrayOutputStream().also { page(*lines).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /** A file in the app's shared images folder, handed out as a content URI. */
    private fun file(name: String, bytes: ByteArray): Uri {
        val f = File(app.cacheDir, "images/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        // getUriForFile throws IllegalArgumentException for a folder the provider's paths do not
        // declare, so these files stay under cacheDir/images.
        return FileProvider.getUriForFile(app, "com.example.fileprovider", f)
    }

    private fun png(name: String, vararg lines: String) = file(name, pngBytes(*lines))

    /** Page 1 with a text layer, page 2 only an image of text. */
    private fun pdf(): Uri = PDDocument().use { doc ->
        val text = PDPage(PDRectangle(400f, 200f)).also { doc.addPage(it) }
        // Page one gets a real text layer: Helvetica at 24 pt, starting 40 points from the left.
        PDPageContentStream(doc, text).use {
            it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 24f)
            it.newLineAtOffset(40f, 120f); it.showText("Native layer text"); it.endText()
        }
        // Page two carries only a picture of text, so any text from it has to be recognized.
        val scanned = PDPage(PDRectangle(450f, 140f)).also { doc.addPage(it) }
        val image = PDImageXObject.createFromByteArray(doc, pngBytes("SCANNED PAGE TWO"), "p2")
        PDPageContentStream(doc, scanned).use { it.drawImage(image, 0f, 0f, 450f, 140f) }
        file("two.pdf", ByteArrayOutputStream().also { doc.save(it) }.toByteArray())
    }

    private fun await(text: String, ms: Long = 30_000) = awaitThat(ms) { texts().any { text in it } }

    /**
     * The check runs before any wait, so a condition that already holds returns at once; otherwise
     * the UI settles 200 ms between checks, and the test fails showing the current screen text
     * once the deadline passes.
     */
    private fun awaitThat(ms: Long = 30_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!check()) {
            assertTrue("waited in vain; on screen: ${texts()}", System.currentTimeMillis() < end)
            settle(200)
        }
    }

    private fun vm(s: ActivityScenario<MainActivity>): MainViewModel {
        lateinit var vm: MainViewModel
        s.onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        return vm
    }

    /** Answers the picker the app started; [write] gets the picker's intent first. */
    private fun answer(s: ActivityScenario<MainActivity>, data: Intent?, write: (Intent) -> Unit = {}) = s.onActivity {
        val shadow = shadowOf(it as Activity)
        // nextStartedActivity takes the picker intent off the queue, and write runs before the
        // result is delivered.
        val picker = shadow.nextStartedActivity.also(write)
        shadow.receiveResult(picker, Activity.RESULT_OK, data)
    }

    /**
     * Queries the table afresh on every read.
     */
    private val scans get() = runBlocking { AppDatabase.getDatabase(app).scanDao().getAllScans().first() }

    /**
     * Each notification becomes its channel id and title, for example snaptext_scanning:
     * Extracting text.
     */
    private fun notices() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.channelId + ": " + it.extras.getString("android.title") }

    @Test
    fun pickedImageShowsItsMetadataTurnsCropsAndAnUnreadableFileFails() {
        completeOnboarding()
        launch().use { s ->
            rule.onNodeWithText("Scan a document").performClick()
            settle()
            rule.onNodeWithText("Choose image").performClick()
            settle()
            answer(s, Intent().setData(png("receipt.png", "INVOICE 12345")))
            await("receipt.png")
            // One text line gives 900 × 190 from page(), and the file size is shown in whole KB.
            assertTrue(texts().toString(), texts().containsAll(listOf("900 × 190", "PNG")) && texts().any { it.matches(Regex("\\d+ KB")) })
            rule.onNodeWithText("Rotate").performClick()
            // Rotate swaps the dimensions to 190 × 900.
            await("190 × 900")
            rule.onNodeWithText("Crop").performClick()
            await("161 × 765")
            // Bytes that are not an image go straight to the view model to reach the open failure.
            vm(s).onImagePicked(file("broken.png", "not an image".toByteArray()), app)
            await("This image could not be opened")
            rule.onNodeWithText("Retry").performClick()
            await("No image for this page")
            // The failure posts the only notification, on the scanning channel.
            assertEquals(listOf("snaptext_scanning: Text extraction needs attention"), notices())
        }
    }

    @Test
    fun quickScanTakesAPhotoStraightToTheCloudResult() {
        completeOnboarding()
        launch().use { s ->
            rule.onNodeWithContentDescription("Scan an image").performClick()
            settle()
            rule.onNodeWithText("Take photo").performClick()
            settle()
            // The camera intent names its output file by URI, and this block writes the photo
            // under the same name in cacheDir/images before the result arrives.
            answer(s, null) { picker ->
                val out = picker.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                File(app.cacheDir, "images/${out.lastPathSegment}").writeBytes(pngBytes("INVOICE 12345"))
            }
            awaitThat { "snaptext_scanning: Extracting text" in notices() }
            await("characters")
            val result = vm(s).pages.value.single().result!!
            // With the service reachable, the result is marked isAiModel and holds the drawn text
            // exactly.
            assertTrue(result.fullText, result.isAiModel && result.fullText == "INVOICE 12345")
            assertTrue(texts().toString(), texts().containsAll(listOf("Read by the OCR service (Tesseract).", "English")))
            val row = scans.single()
            // A single photo is saved without a batch id and named page_1.jpg.
            assertEquals(listOf("INVOICE 12345", "900 × 190", null, "page_1.jpg"), listOf(row.title, row.imageDimensions, row.batchId, row.originalFilename))
            assertEquals(listOf("snaptext_scanning: Text extraction complete"), notices())
        }
    }

    @Test
    fun severalImagesMakeOneBatchEachPageScannedOnFocusAndTitledByItsFirstLine() {
        completeOnboarding()
        launch().use { s ->
            val vm = vm(s)
            vm.onImagesPicked(listOf(png("a.png", "THE QUICK BROWN FOX JUMPS OVER THE LAZY DOG"), png("b.png")), app)
            awaitThat { vm.pages.value.size == 2 && vm.pages.value[0].state == PageScanState.DONE }
            settle()
            // The second page stays pending until its tab is focused.
            assertEquals(PageScanState.PENDING, vm.pages.value[1].state)
            rule.onNodeWithContentDescription("Page 2").performClick()
            awaitThat { vm.pages.value[1].state == PageScanState.DONE }
            // A first line over 32 characters is cut to 32 and an ellipsis; a page without text is titled by its date.
            val rows = scans.sortedBy { it.pageIndex }
            assertEquals("THE QUICK BROWN FOX JUMPS OVER T…", rows[0].title)
            assertTrue(rows[1].title, rows[1].title.matches(Regex("Scan \\w+ \\d+, \\d\\d:\\d\\d")))
            // Both rows share one non-null batch id and record a page count of 2.
            assertTrue(rows[0].batchId != null && rows.all { it.batchId == rows[0].batchId && it.batchPageCount == 2 })
        }
    }

    @Test
    fun pdfGivesNativeTextWithBoxesThenRecognizedTextAndBadFilesTheirErrors() {
        // Preparing again with ocrUp = false, before the launch, overrides the @Before setup for
        // this test.
        AppHost.prepare(ocrUp = false)
        completeOnboarding()
        launch().use { s ->
            val vm = vm(s)
            vm.onPdfPicked(pdf(), app)
            awaitThat { vm.pages.value.size == 2 && vm.pages.value[0].state == PageScanState.DONE }
            assertEquals(PageScanState.PENDING, vm.pages.value[1].state)
            val first = vm.pages.value[0].result!!
            assertEquals("Native layer text", first.fullText)
            // 40 pt from the left at a render scale of 1800 / 400.
            assertEquals(listOf("Native", "layer", "text"), first.words.map { it.text })
            // 40 points times 1800 / 400, which is 4.5, gives 180 pixels.
            assertEquals(180f, first.words[0].boundingBox.left, 1f)
            rule.onNodeWithContentDescription("Page 2").performClick()
            awaitThat { vm.pages.value[1].state == PageScanState.DONE }
            assertEquals("SCANNED PAGE TWO", vm.pages.value[1].result!!.fullText)
            // An empty file and a file of plain text fail differently: the first cannot be opened,
            // the second opens but has no readable pages.
            vm.onPdfPicked(file("empty.pdf", ByteArray(0)), app)
            await("This document could not be opened")
            vm.onPdfPicked(file("bad.pdf", "not a pdf".toByteArray()), app)
            await("This PDF has no readable pages")
        }
    }

    @Test
    fun sampleDocumentPreviewsThenScansToItsHeading() {
        completeOnboarding()
        launch().use {
            rule.onNodeWithText("Scan a document").performClick()
            settle()
            rule.onNodeWithText("Commercial Invoice").performClick()
            await("commercial_invoice.png")
            // The sample is previewed at 1000 × 1350 before any text is extracted.
            assertTrue(texts().toString(), "1000 × 1350" in texts())
            rule.onNodeWithText("Extract text").performClick()
            await("COMMERCIAL TAX INVOICE")
        }
    }

    @Test
    fun sharedImagePdfImagesAndDocx() {
        completeOnboarding()
        val send = { uri: Uri, type: String -> Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri) }
        // The first share starts the activity; the later ones are handed to the running scenario.
        launch(send(png("shared.png", "SHARED"), "image/png").setClass(app, MainActivity::class.java)).use { s ->
            await("shared.png")
            AppHost.deliver(s, send(pdf(), "application/pdf"))
            await("Native layer text")
            AppHost.deliver(s, Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(png("1.png", "ONE"), png("2.png", "TWO"))))
            // Two shared images become one two-page scan.
            await("Page 1 of 2")
            AppHost.deliver(s, send(file("a.docx", ByteArray(10)), "application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
            // A .docx file is refused with a message rather than scanned.
            await("Word documents (.docx) aren't supported yet")
        }
    }

    @Test
    fun onDeviceResultShowsCountsDragSelectsWordsAndCopyTakesThem() {
        AppHost.prepare(ocrUp = false)
        completeOnboarding()
        launch().use { s ->
            val vm = vm(s)
            vm.onImagePicked(png("words.png", "ALPHA BRAVO", "CHARLIE DELTA"), app, autoScan = true)
            await("characters")
            val page = vm.pages.value.single()
            val r = page.result!!
            // On-device results are not marked isAiModel; the two drawn lines come back joined by
            // a newline, with four words.
            assertTrue(r.toString(), !r.isAiModel && r.fullText == "ALPHA BRAVO\nCHARLIE DELTA" && r.words.size == 4)
            // ALPHA BRAVO is 11 characters, the newline 1 and CHARLIE DELTA 13, giving 25.
            assertTrue(texts().toString(), texts().containsAll(listOf("25 characters · 4 words · 2 lines", "Extracted via on-device OCR engine", "On-Device Detection")))
            val image = rule.onNodeWithContentDescription("Scanned page")
            // Converts bitmap pixels to the displayed image's size.
            val scale = image.fetchSemanticsNode().size.width / page.bitmap!!.width.toFloat()
            // at(i, x) is the point a fraction x across word i's box, at its vertical middle, in
            // screen pixels.
            fun at(i: Int, x: Float) = r.words[i].boundingBox.let { Offset((it.left + x * it.width()) * scale, it.centerY() * scale) }
            // The drag gets going past the touch slop, still on ALPHA, and ends on CHARLIE.
            image.performTouchInput { down(at(0, 0.3f)); moveTo(at(0, 0.95f)); moveTo(at(2, 0.5f)); up() }
            settle()
            rule.onNodeWithText("Copy").performClick()
            settle()
            // The drag from ALPHA to CHARLIE selects the words between them in reading order,
            // copied with single spaces.
            assertEquals("ALPHA BRAVO CHARLIE", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        }
    }

    @Test
    fun fourthScanOfTheDayFailsRetryDoesNotCountAndDeleteRemovesTheScan() {
        completeOnboarding()
        // Three increments use up today's free allowance before the app starts.
        repeat(3) { PreferencesManager(app).incrementScansUsedForToday() }
        launch().use { s ->
            vm(s).onImagePicked(png("late.png", "LATE SCAN"), app, autoScan = true)
            await("You've used today's 3 free scans")
            assertTrue(texts().toString(), "Daily limit reached" in texts())
            rule.onNodeWithText("Not now").performClick()
            rule.onNodeWithText("Retry").performClick()
            await("characters")
            // The retried scan succeeds and the count stays at 3.
            assertEquals(3, PreferencesManager(app).scansUsedForToday())
            val row = scans.single()
            assertTrue(File(row.imagePath!!).isFile && File(row.thumbnailPath!!).isFile)
            rule.onNodeWithText("Delete").performClick()
            await("Scan a document")
            // Delete removes the row along with its image and thumbnail files.
            assertTrue(scans.isEmpty() && !File(row.imagePath!!).exists() && !File(row.thumbnailPath!!).exists())
        }
    }
}
