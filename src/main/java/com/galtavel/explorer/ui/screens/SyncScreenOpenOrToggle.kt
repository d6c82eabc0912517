/*
 * Click handler for a picker entry: a directory moves the picker into it by setting the current
 * folder path, while a file is toggled in or out of the selected set.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem

internal class SyncScreenOpenOrToggle(
    private val item: FileItem,
    private val isSelected: Boolean,
    private val pickerCurrentFolderPath: MutableState<String?>,
    private val pickerSelectedFiles: MutableState<Set<FileItem>>,
) : () -> Unit {
    override fun invoke() {
        if (item.isDirectory) {
            pickerCurrentFolderPath.value = item.path
        } else {
            // The branch follows the captured isSelected flag, not a fresh lookup in the set.
            // Assigning a new set is what lets state observers see the change.
            pickerSelectedFiles.value =
                if (isSelected) {
                    pickerSelectedFiles.value - item
                } else {
                    pickerSelectedFiles.value + item
                }
        }
    }
}
