/*
 * A function object that ignores its argument and always returns null.
 */
package com.example.ui.screens

/**
 * Default content type: every item maps to null.
 */
object GridItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
