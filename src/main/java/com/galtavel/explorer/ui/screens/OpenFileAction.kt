package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.viewmodel.DownloadsViewModel

internal class OpenFileAction(
    private val downloadsViewModel: DownloadsViewModel,
    private val file: FileItem
) : () -> Unit {
    override fun invoke() {
        // Opening is delegated entirely to the view model for this file.
        downloadsViewModel.openFile(file)
    }
}
