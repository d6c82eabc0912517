/*
 * Adapts a per-item contentType function into an index-to-value lookup over items.
 */
package com.galtavel.explorer.ui.components

private fun CategoryItemContentType(items: List<Any?>, contentType: (Any?) -> Any?) =
    object : (Int) -> Any? {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
