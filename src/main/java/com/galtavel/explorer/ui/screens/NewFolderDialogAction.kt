package com.galtavel.explorer.ui.screens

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
