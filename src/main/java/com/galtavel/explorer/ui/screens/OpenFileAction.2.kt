package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository

/**
 * Opens the file through the repository.
 */
internal class OpenFileAction(
    private val fileRepository: FileRepository,
    private val file: FileItem,
) : () -> Unit {
    override fun invoke() {
        // Runs directly on the caller's thread. Unlike rename, no coroutine is launched here.
        fileRepository.openFile(file.path)
    }
}
