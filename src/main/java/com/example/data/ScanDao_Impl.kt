package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ScanDao_Impl(
  __db: RoomDatabase,
) : ScanDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfScanEntity: EntityInsertAdapter<ScanEntity>

  private val __deleteAdapterOfScanEntity: EntityDeleteOrUpdateAdapter<ScanEntity>

  private val __updateAdapterOfScanEntity: EntityDeleteOrUpdateAdapter<ScanEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfScanEntity = object : EntityInsertAdapter<ScanEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `scans` (`id`,`title`,`extractedText`,`imagePath`,`thumbnailPath`,`originalFilename`,`timestamp`,`characterCount`,`wordCount`,`lineCount`,`fileSizeFormatted`,`imageDimensions`,`confidenceNote`,`languageDetected`,`batchId`,`pageIndex`,`batchPageCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ScanEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.extractedText)
        val _tmpImagePath: String? = entity.imagePath
        if (_tmpImagePath == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpImagePath)
        }
        val _tmpThumbnailPath: String? = entity.thumbnailPath
        if (_tmpThumbnailPath == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpThumbnailPath)
        }
        statement.bindText(6, entity.originalFilename)
        statement.bindLong(7, entity.timestamp)
        statement.bindLong(8, entity.characterCount.toLong())
        statement.bindLong(9, entity.wordCount.toLong())
        statement.bindLong(10, entity.lineCount.toLong())
        statement.bindText(11, entity.fileSizeFormatted)
        statement.bindText(12, entity.imageDimensions)
        statement.bindText(13, entity.confidenceNote)
        statement.bindText(14, entity.languageDetected)
        val _tmpBatchId: String? = entity.batchId
        if (_tmpBatchId == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpBatchId)
        }
        statement.bindLong(16, entity.pageIndex.toLong())
        statement.bindLong(17, entity.batchPageCount.toLong())
      }
    }
    this.__deleteAdapterOfScanEntity = object : EntityDeleteOrUpdateAdapter<ScanEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `scans` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ScanEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfScanEntity = object : EntityDeleteOrUpdateAdapter<ScanEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `scans` SET `id` = ?,`title` = ?,`extractedText` = ?,`imagePath` = ?,`thumbnailPath` = ?,`originalFilename` = ?,`timestamp` = ?,`characterCount` = ?,`wordCount` = ?,`lineCount` = ?,`fileSizeFormatted` = ?,`imageDimensions` = ?,`confidenceNote` = ?,`languageDetected` = ?,`batchId` = ?,`pageIndex` = ?,`batchPageCount` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ScanEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.extractedText)
        val _tmpImagePath: String? = entity.imagePath
        if (_tmpImagePath == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpImagePath)
        }
        val _tmpThumbnailPath: String? = entity.thumbnailPath
        if (_tmpThumbnailPath == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpThumbnailPath)
        }
        statement.bindText(6, entity.originalFilename)
        statement.bindLong(7, entity.timestamp)
        statement.bindLong(8, entity.characterCount.toLong())
        statement.bindLong(9, entity.wordCount.toLong())
        statement.bindLong(10, entity.lineCount.toLong())
        statement.bindText(11, entity.fileSizeFormatted)
        statement.bindText(12, entity.imageDimensions)
        statement.bindText(13, entity.confidenceNote)
        statement.bindText(14, entity.languageDetected)
        val _tmpBatchId: String? = entity.batchId
        if (_tmpBatchId == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpBatchId)
        }
        statement.bindLong(16, entity.pageIndex.toLong())
        statement.bindLong(17, entity.batchPageCount.toLong())
        statement.bindLong(18, entity.id)
      }
    }
  }

  public override suspend fun insertScan(scan: ScanEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfScanEntity.insertAndReturnId(_connection, scan)
  }

  public override suspend fun deleteScan(scan: ScanEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfScanEntity.handle(_connection, scan)
  }

  public override suspend fun updateScan(scan: ScanEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfScanEntity.handle(_connection, scan)
  }

  public override fun getAllScans(): Flow<List<ScanEntity>> {
    val _sql: String = "SELECT * FROM scans ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("scans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExtractedText: Int = getColumnIndexOrThrow(_stmt, "extractedText")
        val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "imagePath")
        val _columnIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "thumbnailPath")
        val _columnIndexOfOriginalFilename: Int = getColumnIndexOrThrow(_stmt, "originalFilename")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCharacterCount: Int = getColumnIndexOrThrow(_stmt, "characterCount")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfLineCount: Int = getColumnIndexOrThrow(_stmt, "lineCount")
        val _columnIndexOfFileSizeFormatted: Int = getColumnIndexOrThrow(_stmt, "fileSizeFormatted")
        val _columnIndexOfImageDimensions: Int = getColumnIndexOrThrow(_stmt, "imageDimensions")
        val _columnIndexOfConfidenceNote: Int = getColumnIndexOrThrow(_stmt, "confidenceNote")
        val _columnIndexOfLanguageDetected: Int = getColumnIndexOrThrow(_stmt, "languageDetected")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfPageIndex: Int = getColumnIndexOrThrow(_stmt, "pageIndex")
        val _columnIndexOfBatchPageCount: Int = getColumnIndexOrThrow(_stmt, "batchPageCount")
        val _result: MutableList<ScanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScanEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExtractedText: String
          _tmpExtractedText = _stmt.getText(_columnIndexOfExtractedText)
          val _tmpImagePath: String?
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
          }
          val _tmpThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath)
          }
          val _tmpOriginalFilename: String
          _tmpOriginalFilename = _stmt.getText(_columnIndexOfOriginalFilename)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCharacterCount: Int
          _tmpCharacterCount = _stmt.getLong(_columnIndexOfCharacterCount).toInt()
          val _tmpWordCount: Int
          _tmpWordCount = _stmt.getLong(_columnIndexOfWordCount).toInt()
          val _tmpLineCount: Int
          _tmpLineCount = _stmt.getLong(_columnIndexOfLineCount).toInt()
          val _tmpFileSizeFormatted: String
          _tmpFileSizeFormatted = _stmt.getText(_columnIndexOfFileSizeFormatted)
          val _tmpImageDimensions: String
          _tmpImageDimensions = _stmt.getText(_columnIndexOfImageDimensions)
          val _tmpConfidenceNote: String
          _tmpConfidenceNote = _stmt.getText(_columnIndexOfConfidenceNote)
          val _tmpLanguageDetected: String
          _tmpLanguageDetected = _stmt.getText(_columnIndexOfLanguageDetected)
          val _tmpBatchId: String?
          if (_stmt.isNull(_columnIndexOfBatchId)) {
            _tmpBatchId = null
          } else {
            _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          }
          val _tmpPageIndex: Int
          _tmpPageIndex = _stmt.getLong(_columnIndexOfPageIndex).toInt()
          val _tmpBatchPageCount: Int
          _tmpBatchPageCount = _stmt.getLong(_columnIndexOfBatchPageCount).toInt()
          _item =
              ScanEntity(_tmpId,_tmpTitle,_tmpExtractedText,_tmpImagePath,_tmpThumbnailPath,_tmpOriginalFilename,_tmpTimestamp,_tmpCharacterCount,_tmpWordCount,_tmpLineCount,_tmpFileSizeFormatted,_tmpImageDimensions,_tmpConfidenceNote,_tmpLanguageDetected,_tmpBatchId,_tmpPageIndex,_tmpBatchPageCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRecentScans(limit: Int): Flow<List<ScanEntity>> {
    val _sql: String = "SELECT * FROM scans ORDER BY timestamp DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("scans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExtractedText: Int = getColumnIndexOrThrow(_stmt, "extractedText")
        val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "imagePath")
        val _columnIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "thumbnailPath")
        val _columnIndexOfOriginalFilename: Int = getColumnIndexOrThrow(_stmt, "originalFilename")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCharacterCount: Int = getColumnIndexOrThrow(_stmt, "characterCount")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfLineCount: Int = getColumnIndexOrThrow(_stmt, "lineCount")
        val _columnIndexOfFileSizeFormatted: Int = getColumnIndexOrThrow(_stmt, "fileSizeFormatted")
        val _columnIndexOfImageDimensions: Int = getColumnIndexOrThrow(_stmt, "imageDimensions")
        val _columnIndexOfConfidenceNote: Int = getColumnIndexOrThrow(_stmt, "confidenceNote")
        val _columnIndexOfLanguageDetected: Int = getColumnIndexOrThrow(_stmt, "languageDetected")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfPageIndex: Int = getColumnIndexOrThrow(_stmt, "pageIndex")
        val _columnIndexOfBatchPageCount: Int = getColumnIndexOrThrow(_stmt, "batchPageCount")
        val _result: MutableList<ScanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScanEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExtractedText: String
          _tmpExtractedText = _stmt.getText(_columnIndexOfExtractedText)
          val _tmpImagePath: String?
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
          }
          val _tmpThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath)
          }
          val _tmpOriginalFilename: String
          _tmpOriginalFilename = _stmt.getText(_columnIndexOfOriginalFilename)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCharacterCount: Int
          _tmpCharacterCount = _stmt.getLong(_columnIndexOfCharacterCount).toInt()
          val _tmpWordCount: Int
          _tmpWordCount = _stmt.getLong(_columnIndexOfWordCount).toInt()
          val _tmpLineCount: Int
          _tmpLineCount = _stmt.getLong(_columnIndexOfLineCount).toInt()
          val _tmpFileSizeFormatted: String
          _tmpFileSizeFormatted = _stmt.getText(_columnIndexOfFileSizeFormatted)
          val _tmpImageDimensions: String
          _tmpImageDimensions = _stmt.getText(_columnIndexOfImageDimensions)
          val _tmpConfidenceNote: String
          _tmpConfidenceNote = _stmt.getText(_columnIndexOfConfidenceNote)
          val _tmpLanguageDetected: String
          _tmpLanguageDetected = _stmt.getText(_columnIndexOfLanguageDetected)
          val _tmpBatchId: String?
          if (_stmt.isNull(_columnIndexOfBatchId)) {
            _tmpBatchId = null
          } else {
            _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          }
          val _tmpPageIndex: Int
          _tmpPageIndex = _stmt.getLong(_columnIndexOfPageIndex).toInt()
          val _tmpBatchPageCount: Int
          _tmpBatchPageCount = _stmt.getLong(_columnIndexOfBatchPageCount).toInt()
          _item =
              ScanEntity(_tmpId,_tmpTitle,_tmpExtractedText,_tmpImagePath,_tmpThumbnailPath,_tmpOriginalFilename,_tmpTimestamp,_tmpCharacterCount,_tmpWordCount,_tmpLineCount,_tmpFileSizeFormatted,_tmpImageDimensions,_tmpConfidenceNote,_tmpLanguageDetected,_tmpBatchId,_tmpPageIndex,_tmpBatchPageCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getScanById(id: Long): ScanEntity? {
    val _sql: String = "SELECT * FROM scans WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExtractedText: Int = getColumnIndexOrThrow(_stmt, "extractedText")
        val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "imagePath")
        val _columnIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "thumbnailPath")
        val _columnIndexOfOriginalFilename: Int = getColumnIndexOrThrow(_stmt, "originalFilename")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCharacterCount: Int = getColumnIndexOrThrow(_stmt, "characterCount")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfLineCount: Int = getColumnIndexOrThrow(_stmt, "lineCount")
        val _columnIndexOfFileSizeFormatted: Int = getColumnIndexOrThrow(_stmt, "fileSizeFormatted")
        val _columnIndexOfImageDimensions: Int = getColumnIndexOrThrow(_stmt, "imageDimensions")
        val _columnIndexOfConfidenceNote: Int = getColumnIndexOrThrow(_stmt, "confidenceNote")
        val _columnIndexOfLanguageDetected: Int = getColumnIndexOrThrow(_stmt, "languageDetected")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfPageIndex: Int = getColumnIndexOrThrow(_stmt, "pageIndex")
        val _columnIndexOfBatchPageCount: Int = getColumnIndexOrThrow(_stmt, "batchPageCount")
        val _result: ScanEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExtractedText: String
          _tmpExtractedText = _stmt.getText(_columnIndexOfExtractedText)
          val _tmpImagePath: String?
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
          }
          val _tmpThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath)
          }
          val _tmpOriginalFilename: String
          _tmpOriginalFilename = _stmt.getText(_columnIndexOfOriginalFilename)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCharacterCount: Int
          _tmpCharacterCount = _stmt.getLong(_columnIndexOfCharacterCount).toInt()
          val _tmpWordCount: Int
          _tmpWordCount = _stmt.getLong(_columnIndexOfWordCount).toInt()
          val _tmpLineCount: Int
          _tmpLineCount = _stmt.getLong(_columnIndexOfLineCount).toInt()
          val _tmpFileSizeFormatted: String
          _tmpFileSizeFormatted = _stmt.getText(_columnIndexOfFileSizeFormatted)
          val _tmpImageDimensions: String
          _tmpImageDimensions = _stmt.getText(_columnIndexOfImageDimensions)
          val _tmpConfidenceNote: String
          _tmpConfidenceNote = _stmt.getText(_columnIndexOfConfidenceNote)
          val _tmpLanguageDetected: String
          _tmpLanguageDetected = _stmt.getText(_columnIndexOfLanguageDetected)
          val _tmpBatchId: String?
          if (_stmt.isNull(_columnIndexOfBatchId)) {
            _tmpBatchId = null
          } else {
            _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          }
          val _tmpPageIndex: Int
          _tmpPageIndex = _stmt.getLong(_columnIndexOfPageIndex).toInt()
          val _tmpBatchPageCount: Int
          _tmpBatchPageCount = _stmt.getLong(_columnIndexOfBatchPageCount).toInt()
          _result =
              ScanEntity(_tmpId,_tmpTitle,_tmpExtractedText,_tmpImagePath,_tmpThumbnailPath,_tmpOriginalFilename,_tmpTimestamp,_tmpCharacterCount,_tmpWordCount,_tmpLineCount,_tmpFileSizeFormatted,_tmpImageDimensions,_tmpConfidenceNote,_tmpLanguageDetected,_tmpBatchId,_tmpPageIndex,_tmpBatchPageCount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getScansByBatchId(batchId: String): List<ScanEntity> {
    val _sql: String = "SELECT * FROM scans WHERE batchId = ? ORDER BY pageIndex ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExtractedText: Int = getColumnIndexOrThrow(_stmt, "extractedText")
        val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "imagePath")
        val _columnIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "thumbnailPath")
        val _columnIndexOfOriginalFilename: Int = getColumnIndexOrThrow(_stmt, "originalFilename")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCharacterCount: Int = getColumnIndexOrThrow(_stmt, "characterCount")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfLineCount: Int = getColumnIndexOrThrow(_stmt, "lineCount")
        val _columnIndexOfFileSizeFormatted: Int = getColumnIndexOrThrow(_stmt, "fileSizeFormatted")
        val _columnIndexOfImageDimensions: Int = getColumnIndexOrThrow(_stmt, "imageDimensions")
        val _columnIndexOfConfidenceNote: Int = getColumnIndexOrThrow(_stmt, "confidenceNote")
        val _columnIndexOfLanguageDetected: Int = getColumnIndexOrThrow(_stmt, "languageDetected")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfPageIndex: Int = getColumnIndexOrThrow(_stmt, "pageIndex")
        val _columnIndexOfBatchPageCount: Int = getColumnIndexOrThrow(_stmt, "batchPageCount")
        val _result: MutableList<ScanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScanEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExtractedText: String
          _tmpExtractedText = _stmt.getText(_columnIndexOfExtractedText)
          val _tmpImagePath: String?
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
          }
          val _tmpThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath)
          }
          val _tmpOriginalFilename: String
          _tmpOriginalFilename = _stmt.getText(_columnIndexOfOriginalFilename)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCharacterCount: Int
          _tmpCharacterCount = _stmt.getLong(_columnIndexOfCharacterCount).toInt()
          val _tmpWordCount: Int
          _tmpWordCount = _stmt.getLong(_columnIndexOfWordCount).toInt()
          val _tmpLineCount: Int
          _tmpLineCount = _stmt.getLong(_columnIndexOfLineCount).toInt()
          val _tmpFileSizeFormatted: String
          _tmpFileSizeFormatted = _stmt.getText(_columnIndexOfFileSizeFormatted)
          val _tmpImageDimensions: String
          _tmpImageDimensions = _stmt.getText(_columnIndexOfImageDimensions)
          val _tmpConfidenceNote: String
          _tmpConfidenceNote = _stmt.getText(_columnIndexOfConfidenceNote)
          val _tmpLanguageDetected: String
          _tmpLanguageDetected = _stmt.getText(_columnIndexOfLanguageDetected)
          val _tmpBatchId: String?
          if (_stmt.isNull(_columnIndexOfBatchId)) {
            _tmpBatchId = null
          } else {
            _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          }
          val _tmpPageIndex: Int
          _tmpPageIndex = _stmt.getLong(_columnIndexOfPageIndex).toInt()
          val _tmpBatchPageCount: Int
          _tmpBatchPageCount = _stmt.getLong(_columnIndexOfBatchPageCount).toInt()
          _item =
              ScanEntity(_tmpId,_tmpTitle,_tmpExtractedText,_tmpImagePath,_tmpThumbnailPath,_tmpOriginalFilename,_tmpTimestamp,_tmpCharacterCount,_tmpWordCount,_tmpLineCount,_tmpFileSizeFormatted,_tmpImageDimensions,_tmpConfidenceNote,_tmpLanguageDetected,_tmpBatchId,_tmpPageIndex,_tmpBatchPageCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun searchScans(query: String): Flow<List<ScanEntity>> {
    val _sql: String =
        "SELECT * FROM scans WHERE title LIKE '%' || ? || '%' OR extractedText LIKE '%' || ? || '%' ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("scans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExtractedText: Int = getColumnIndexOrThrow(_stmt, "extractedText")
        val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "imagePath")
        val _columnIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "thumbnailPath")
        val _columnIndexOfOriginalFilename: Int = getColumnIndexOrThrow(_stmt, "originalFilename")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCharacterCount: Int = getColumnIndexOrThrow(_stmt, "characterCount")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfLineCount: Int = getColumnIndexOrThrow(_stmt, "lineCount")
        val _columnIndexOfFileSizeFormatted: Int = getColumnIndexOrThrow(_stmt, "fileSizeFormatted")
        val _columnIndexOfImageDimensions: Int = getColumnIndexOrThrow(_stmt, "imageDimensions")
        val _columnIndexOfConfidenceNote: Int = getColumnIndexOrThrow(_stmt, "confidenceNote")
        val _columnIndexOfLanguageDetected: Int = getColumnIndexOrThrow(_stmt, "languageDetected")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfPageIndex: Int = getColumnIndexOrThrow(_stmt, "pageIndex")
        val _columnIndexOfBatchPageCount: Int = getColumnIndexOrThrow(_stmt, "batchPageCount")
        val _result: MutableList<ScanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScanEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpExtractedText: String
          _tmpExtractedText = _stmt.getText(_columnIndexOfExtractedText)
          val _tmpImagePath: String?
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
          }
          val _tmpThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath)
          }
          val _tmpOriginalFilename: String
          _tmpOriginalFilename = _stmt.getText(_columnIndexOfOriginalFilename)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCharacterCount: Int
          _tmpCharacterCount = _stmt.getLong(_columnIndexOfCharacterCount).toInt()
          val _tmpWordCount: Int
          _tmpWordCount = _stmt.getLong(_columnIndexOfWordCount).toInt()
          val _tmpLineCount: Int
          _tmpLineCount = _stmt.getLong(_columnIndexOfLineCount).toInt()
          val _tmpFileSizeFormatted: String
          _tmpFileSizeFormatted = _stmt.getText(_columnIndexOfFileSizeFormatted)
          val _tmpImageDimensions: String
          _tmpImageDimensions = _stmt.getText(_columnIndexOfImageDimensions)
          val _tmpConfidenceNote: String
          _tmpConfidenceNote = _stmt.getText(_columnIndexOfConfidenceNote)
          val _tmpLanguageDetected: String
          _tmpLanguageDetected = _stmt.getText(_columnIndexOfLanguageDetected)
          val _tmpBatchId: String?
          if (_stmt.isNull(_columnIndexOfBatchId)) {
            _tmpBatchId = null
          } else {
            _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          }
          val _tmpPageIndex: Int
          _tmpPageIndex = _stmt.getLong(_columnIndexOfPageIndex).toInt()
          val _tmpBatchPageCount: Int
          _tmpBatchPageCount = _stmt.getLong(_columnIndexOfBatchPageCount).toInt()
          _item =
              ScanEntity(_tmpId,_tmpTitle,_tmpExtractedText,_tmpImagePath,_tmpThumbnailPath,_tmpOriginalFilename,_tmpTimestamp,_tmpCharacterCount,_tmpWordCount,_tmpLineCount,_tmpFileSizeFormatted,_tmpImageDimensions,_tmpConfidenceNote,_tmpLanguageDetected,_tmpBatchId,_tmpPageIndex,_tmpBatchPageCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getScanCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM scans"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM scans WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteByBatchId(batchId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM scans WHERE batchId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, batchId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAllScans(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM scans"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
