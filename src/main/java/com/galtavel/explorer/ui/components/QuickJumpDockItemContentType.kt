package com.galtavel.explorer.ui.components

/**
 * Maps a list index to the content type of items[index].
 */
class QuickJumpDockItemContentType(private val contentType: (String) -> Any?, private val items: List<String>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? { return contentType.invoke(items[index]) }
}
