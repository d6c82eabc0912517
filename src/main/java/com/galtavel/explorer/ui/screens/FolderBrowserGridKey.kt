package com.galtavel.explorer.ui.screens

/** Maps a grid index to the key of the item at that index. */
internal class FolderBrowserGridKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within the bounds of items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
