package com.galtavel.explorer.ui.components

/**
 * Maps a list index to the content type of items[index]: a source name, or a dock item
 * (T = QuickJumpItem, C = Int).
 */
class QuickJumpDockItemContentType<T, C>(private val contentType: (T) -> C, private val items: List<T>) : Function1<Int, C> {
    /**
     * Index must lie within items; items that map to the same Int share a content type.
     */
    override fun invoke(index: Int): C { return contentType.invoke(items[index]) }
}
