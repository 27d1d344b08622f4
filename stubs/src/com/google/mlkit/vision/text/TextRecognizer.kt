// Stand-in for ML Kit's TextRecognizer, because ML Kit's model only runs on a device: it
// recognizes for real with Tesseract (tess4j over Debian's tesseract-ocr and its eng data).
package com.google.mlkit.vision.text

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel
import net.sourceforge.tess4j.Tesseract

class TextRecognizer internal constructor() {

    /** Recognizes on a background thread, as ML Kit does; the task completes there. */
    fun process(image: InputImage): Task<Text> {
        val result = TaskCompletionSource<Text>()
        worker.execute {
            try {
                result.setResult(recognize(image.bitmap))
            } catch (e: Throwable) {
                // Errors too (a missing native library), so the caller always hears back.
                result.setException(e as? Exception ?: RuntimeException(e))
            }
        }
        return DirectTask(result.task)
    }

    private fun recognize(bitmap: Bitmap): Text {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // Transparent pixels are laid on white, so a page drawn without a background still reads.
        for (i in pixels.indices) {
            val p = pixels[i]
            val a = p ushr 24
            fun channel(shift: Int) = ((p shr shift and 255) * a + 255 * (255 - a)) / 255 shl shift
            pixels[i] = channel(16) or channel(8) or channel(0)
        }
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, width, height, pixels, 0, width)

        // Without its data Tesseract crashes the JVM rather than failing, so that is checked first.
        check(File(TESSDATA, "eng.traineddata").isFile) { "Tesseract's eng data is missing from $TESSDATA" }
        val tesseract = Tesseract().apply {
            setDatapath(TESSDATA)
            setLanguage("eng")
            setPageSegMode(3) // the whole page, as the tesseract command reads it (the API's default is one block)
        }
        val lines = tesseract.getWords(image, TessPageIteratorLevel.RIL_TEXTLINE)
        val words = tesseract.getWords(image, TessPageIteratorLevel.RIL_WORD)

        // Both lists come in Tesseract's reading order and a line's box encloses its words, so each
        // word goes to the first line, from the last one used on, whose box holds the word's centre.
        val lineElements = List(lines.size) { mutableListOf<Text.Element>() }
        var at = 0
        for (word in words) {
            val box = word.boundingBox
            at = (at until lines.size).firstOrNull { lines[it].boundingBox.contains(box.centerX, box.centerY) } ?: continue
            lineElements[at] += Text.Element(word.text, Rect(box.x, box.y, box.x + box.width, box.y + box.height))
        }
        val blocks = mutableListOf<Text.TextBlock>()
        var blockLines = mutableListOf<Text.Line>()
        for ((i, line) in lines.withIndex()) {
            blockLines += Text.Line(lineElements[i])
            // Tesseract ends a paragraph's last line with a blank line; each paragraph is a block.
            if (line.text.endsWith("\n\n")) {
                blocks += Text.TextBlock(blockLines)
                blockLines = mutableListOf()
            }
        }
        if (blockLines.isNotEmpty()) blocks += Text.TextBlock(blockLines)
        return Text(lines.joinToString("") { it.text }.trim(), blocks)
    }

    private companion object {
        const val TESSDATA = "/usr/share/tesseract-ocr/5/tessdata"
        val worker = Executors.newSingleThreadExecutor { Thread(it, "text-recognizer").apply { isDaemon = true } }
    }
}

/**
 * A served Task whose listeners added without an executor run on the thread that completes it
 * (at once when it is already complete). The served Task posts those to the main looper, which
 * under Robolectric runs only when a test idles it, so a caller waiting on the main thread would
 * never hear back.
 */
private class DirectTask<T>(private val task: Task<T>) : Task<T>() {
    override fun addOnSuccessListener(listener: OnSuccessListener<in T>) = addOnSuccessListener(direct, listener)
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>) =
        apply { task.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>) =
        apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) = addOnFailureListener(direct, listener)
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) =
        apply { task.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) =
        apply { task.addOnFailureListener(activity, listener) }
    override fun getException() = task.exception
    override fun getResult(): T = task.result
    override fun <X : Throwable> getResult(exceptionType: Class<X>): T = task.getResult(exceptionType)
    override fun isCanceled() = task.isCanceled
    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful

    private companion object {
        val direct = Executor { it.run() }
    }
}
