package com.example.ui

// Free-tier daily scan limit.
private const val FREE_DAILY_SCAN_LIMIT = 3
