/*
 * Maps a grid index to its element's key via the key function.
 */
package com.galtavel.explorer.ui.screens

class GridItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
