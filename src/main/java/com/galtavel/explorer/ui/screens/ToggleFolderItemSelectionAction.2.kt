package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

internal class ToggleFolderItemSelectionAction(
    private val file: FileItem,
    private val selectedFolderItemIds: androidx.compose.runtime.MutableState<Set<String>>,
    private val isFolderSelectionMode: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Selection is tracked by file.id, so two items with the same id toggle together.
        toggleSelectFolderItem(selectedFolderItemIds, isFolderSelectionMode, file.id)
    }
}
