package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.viewmodel.DownloadsViewModel

/** Opens the file through the view model or, built with a repository, through the repository. */
internal class OpenFileAction(
    private val open: (FileItem) -> Unit,
    private val file: FileItem
) : () -> Unit {
    constructor(
        downloadsViewModel: DownloadsViewModel,
        file: FileItem
    ) : this({
        // Opening is delegated entirely to the view model for this file.
        downloadsViewModel.openFile(it)
    }, file)

    /**
     * Opens the file through the repository.
     */
    constructor(
        fileRepository: FileRepository,
        file: FileItem,
    ) : this({
        // Runs directly on the caller's thread. Unlike rename, no coroutine is launched here.
        fileRepository.openFile(it.path)
    }, file)

    override fun invoke() {
        open(file)
    }
}
