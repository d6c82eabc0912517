package com.galtavel.explorer.ui.components

/**
 * Maps a list index to the key of items[index]: a source name, or a dock item (T = QuickJumpItem,
 * K = Uri).
 */
class QuickJumpDockItemKey<T, K : Any>(private val key: (T) -> K, private val items: List<T>) : Function1<Int, K> {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     * Index must lie within items; the key comes from the item itself, not its position.
     */
    override fun invoke(index: Int): K { return key.invoke(items[index]) }
}
