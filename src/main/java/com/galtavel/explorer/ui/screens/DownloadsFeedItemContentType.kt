/*
 * Turns an item-based content-type function into an index-based one through the list.
 */
package com.galtavel.explorer.ui.screens

private class DownloadsFeedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
