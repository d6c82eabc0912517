/*
 * Maps a grid index to its element's content type via the contentType function.
 */
package com.galtavel.explorer.ui.screens

class GridItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
