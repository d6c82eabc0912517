/*
 * Toggles one folder item's selection by id through toggleSelectFolderItem, which receives both
 * the selected-id set holder and the selection-mode flag. Offered as a class and as a lambda
 * factory with the same effect.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem

internal class ToggleFolderItemSelectionAction(
    private val file: FileItem,
    private val selectedFolderItemIds: MutableState<Set<String>>,
    private val isFolderSelectionMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toggleSelectFolderItem(selectedFolderItemIds, isFolderSelectionMode, file.id)
    }
}

/** Toggle selection for a folder item by id. */
internal fun toggleFolderItemSelectionAction(
    file: FileItem,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderSelectionMode: MutableState<Boolean>
): () -> Unit {
    return { toggleSelectFolderItem(selectedFolderItemIds, isFolderSelectionMode, file.id) }
}
