package com.galtavel.explorer.ui.components

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem

/**
 * Confirm button of the folder rename dialog.
 */
private class FolderCardRenameButton(
    private val renameInput: MutableState<String>,
    private val folder: FileItem,
    private val onRename: (String) -> Unit,
    private val showRenameDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The dialog closes on every click, so a blank or unchanged name just dismisses it without
        // calling onRename.
        Button(onClick = {
            val name = renameInput.value.trim()
            // Only report a rename when the new name is non-blank and actually differs
            if (name.length > 0 && name != folder.name) {
                // Receives the trimmed name, so surrounding whitespace never reaches the rename.
                onRename.invoke(name)
            }
            showRenameDialog.value = false
        }) {
            Text("Rename")
        }
    }
}
