// Stand-in for ML Kit's Text result, because ML Kit can't run off a device; filled by the
// Tesseract-backed TextRecognizer stand-in. Boxes are in the bitmap's pixel coordinates.
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)
    class Line(val elements: List<Element>)
    class Element(val text: String, val boundingBox: Rect?)
}
