package com.example.data

enum class AppThemeMode { LIGHT, DARK, SYSTEM }
