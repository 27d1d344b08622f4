/*
 * Lists three sample document kinds, each carrying a display title and a short subtitle.
 */
package com.example.ocr

enum class SampleDocumentType(val title: String, val subtitle: String) {
    CONTRACT("Contract Agreement", "Service terms, clauses, and signatures"),
    INVOICE("Commercial Invoice", "Line items, quantities, and totals"),
    MEETING_NOTES("Meeting Notes", "Bullet items and action assignments")
}
