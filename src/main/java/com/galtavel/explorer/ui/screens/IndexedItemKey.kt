/*
 * Turns an item-based key function into a lookup by index into items.
 */
package com.galtavel.explorer.ui.screens

class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
