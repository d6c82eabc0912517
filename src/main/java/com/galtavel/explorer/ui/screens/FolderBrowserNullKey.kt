/*
 * A key function that returns null for every item, whatever the item holds.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

object FolderBrowserNullKey : (FileItem) -> Any? {
    override fun invoke(item: FileItem) = null
}
