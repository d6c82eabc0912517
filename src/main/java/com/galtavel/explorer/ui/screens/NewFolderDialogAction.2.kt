package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

/** Open the "New folder" dialog with a prefilled name input. */
internal fun newFolderDialogAction(
    newFolderNameInput: MutableState<String>,
    showNewFolderDialog: MutableState<Boolean>
): () -> Unit {
    return {
        // Set before the dialog flag so the dialog opens with the default name.
        newFolderNameInput.value = "New Folder"
        showNewFolderDialog.value = true
    }
}
