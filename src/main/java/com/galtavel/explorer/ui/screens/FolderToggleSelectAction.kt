/*
 * Binds one item's id to toggleSelectFolderItem, so a no-argument click handler can flip that item
 * in the shared selection set and selection-mode flag.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem

internal class FolderToggleSelectAction(
    private val file: FileItem,
    private val selectedFolderItemIds: MutableState<Set<String>>,
    private val isFolderSelectionMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toggleSelectFolderItem(selectedFolderItemIds, isFolderSelectionMode, file.id)
    }
}
