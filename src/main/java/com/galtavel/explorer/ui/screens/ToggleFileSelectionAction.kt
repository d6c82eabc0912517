/*
 * Toggles one item's selection in the view model, identified by the item's id rather than by the
 * item.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.viewmodel.DownloadsViewModel

internal class ToggleFileSelectionAction(
    private val downloadsViewModel: DownloadsViewModel,
    private val file: FileItem
) : () -> Unit {
    override fun invoke() {
        downloadsViewModel.toggleFileSelection(file.id)
    }
}
