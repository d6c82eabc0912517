/*
 * Opens the new-folder dialog with its name field reset to a default.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

internal class NewFolderDialogOpener(
    private val newFolderNameInput: MutableState<String>,
    private val showNewFolderDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The field is set first, so the dialog appears already filled.
        newFolderNameInput.value = "New Folder"
        showNewFolderDialog.value = true
    }
}
