/*
 * A function object that ignores its argument and always returns null.
 */
package com.example.ui.screens

/**
 * Default content type: every item maps to null.
 */
object GridItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
