package com.galtavel.explorer.ui.components

/**
 * Maps a list index to the key of items[index].
 */
class QuickJumpDockItemKey(private val key: (String) -> Any, private val items: List<String>) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any { return key.invoke(items[index]) }
}
