/*
 * Adapts a per-item content type function to the index-based form a lazy list takes, by looking up
 * items[index].
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

class FolderBrowserItemContentType(
    private val contentType: (FileItem) -> Any?,
    private val items: List<FileItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
