/*
 * Wraps a per-item key function as an index-to-key lookup over items.
 */
package com.galtavel.explorer.ui.components

private fun CategoryItemKey(items: List<Any?>, key: (Any?) -> Any?) =
    object : (Int) -> Any? {
        override fun invoke(index: Int): Any? = key(items[index])
    }
