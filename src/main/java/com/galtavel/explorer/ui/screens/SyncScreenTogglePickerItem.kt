/*
 * Flips an item's picker selection using the captured isSelected flag and writes a new set back to
 * the shared state.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem

internal class SyncScreenTogglePickerItem(
    private val isSelected: Boolean,
    private val item: FileItem,
    private val pickerSelectedFiles: MutableState<Set<FileItem>>,
) : () -> Unit {
    /**
     * Because the value is replaced rather than changed in place, observers of pickerSelectedFiles
     * are notified. Repeat adds or removes do not change the contents.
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
