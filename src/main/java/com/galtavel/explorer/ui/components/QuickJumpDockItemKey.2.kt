package com.galtavel.explorer.ui.components

import android.net.Uri
import com.galtavel.explorer.model.QuickJumpItem

/** Maps a list index to the key of the dock item at that index. */
class QuickJumpDockItemKey(
    private val key: (QuickJumpItem) -> Uri,
    private val items: List<QuickJumpItem>,
) : Function1<Int, Uri> {
    /**
     * Index must lie within items; the key comes from the item itself, not its position.
     */
    override fun invoke(index: Int): Uri {
        return key(items[index])
    }
}
