/*
 * Opens the new-folder dialog with its name field prefilled with a default name.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

internal class FolderNewFolderAction(
    private val newFolderNameInput: MutableState<String>,
    private val showNewFolderDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The name is set before the dialog is shown, so it replaces any earlier input.
        newFolderNameInput.value = "New Folder"
        showNewFolderDialog.value = true
    }
}
