/*
 * Passes the item's path to the repository's share call when invoked, with no coroutine or state
 * change.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository

internal class FolderShareAction(
    private val fileRepository: FileRepository,
    private val file: FileItem
) : () -> Unit {
    override fun invoke() {
        fileRepository.shareFile(file.path)
    }
}
