/*
 * Opens the new-folder dialog with its name field reset to a default value.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowNewFolderDialogAction(
    private val newFolderNameInput: MutableState<String>,
    private val showNewFolderDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Set before the flag, overwriting any earlier input.
        newFolderNameInput.value = "New Folder"
        showNewFolderDialog.value = true
    }
}
