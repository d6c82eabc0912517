/*
 * Turns a per-item key function into an index-based key lookup over the captured items list.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

class FolderBrowserItemKey(
    private val key: (FileItem) -> Any,
    private val items: List<FileItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
