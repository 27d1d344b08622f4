/*
 * Navigation destinations are singleton objects, so back-stack comparisons match identical
 * instances.
 */
package com.example.ui

sealed interface Screen {
    object Home : Screen
    object Scanning : Screen
    object ImagePreview : Screen
    object History : Screen
    object Account : Screen
    object Settings : Screen
    object Onboarding : Screen
}
