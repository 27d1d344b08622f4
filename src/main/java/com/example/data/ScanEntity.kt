package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One scanned page as stored; pages of one import share batchId. Columns as ScanDao_Impl binds them. */
@Entity(tableName = "scans")
data class ScanEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val extractedText: String,
    val imagePath: String?,
    val thumbnailPath: String?,
    val originalFilename: String,
    val timestamp: Long,
    val characterCount: Int,
    val wordCount: Int,
    val lineCount: Int,
    val fileSizeFormatted: String,
    val imageDimensions: String,
    val confidenceNote: String,
    val languageDetected: String,
    val batchId: String?,
    val pageIndex: Int,
    val batchPageCount: Int,
)
