package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Seeds the new-folder dialog's input with the default name ("New Folder")
 * and displays the dialog.
 */
internal class NewFolderDialogAction(
    private val newFolderNameInput: androidx.compose.runtime.MutableState<String>,
    private val showNewFolderDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Input is reset before showing, so text from an earlier dialog never carries over.
        writeNewFolderNameInput(newFolderNameInput, "New Folder")
        writeShowNewFolderDialog(showNewFolderDialog, true)
    }
}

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
