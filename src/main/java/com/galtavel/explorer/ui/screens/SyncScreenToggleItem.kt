/*
 * Toggles one item in the picker selection: it is removed when isSelected is true and added
 * otherwise, and a new set replaces the old one.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem

internal class SyncScreenToggleItem(
    private val isSelected: Boolean,
    private val item: FileItem,
    private val pickerSelectedFiles: MutableState<Set<FileItem>>,
) : () -> Unit {
    /**
     * Set arithmetic ignores duplicates, so adding an item already present or removing one that is
     * absent leaves the contents unchanged.
     */
    override fun invoke() {
        pickerSelectedFiles.value =
            if (isSelected) {
                pickerSelectedFiles.value - item
            } else {
                pickerSelectedFiles.value + item
            }
    }
}
