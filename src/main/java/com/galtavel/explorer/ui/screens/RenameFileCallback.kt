/*
 * Forwards a rename request for one item to the view model, passing the new name exactly as given.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.viewmodel.DownloadsViewModel

internal class RenameFileCallback(
    private val downloadsViewModel: DownloadsViewModel,
    private val file: FileItem
) : (String) -> Unit {
    override fun invoke(newName: String) {
        downloadsViewModel.renameFile(file, newName)
    }
}
