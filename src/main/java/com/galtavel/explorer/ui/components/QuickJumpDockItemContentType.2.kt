package com.galtavel.explorer.ui.components

import com.galtavel.explorer.model.QuickJumpItem

/** Maps a list index to the content type of the dock item at that index. */
class QuickJumpDockItemContentType(
    private val contentType: (QuickJumpItem) -> Int,
    private val items: List<QuickJumpItem>,
) : Function1<Int, Int> {
    /**
     * Index must lie within items; items that map to the same Int share a content type.
     */
    override fun invoke(index: Int): Int {
        return contentType(items[index])
    }
}
