/*
 * Shares one file through the repository, which receives only the item's path, not the item
 * itself.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository

internal class ShareFileAction(
    private val fileRepository: FileRepository,
    private val file: FileItem
) : () -> Unit {
    override fun invoke() {
        fileRepository.shareFile(file.path)
    }
}
