/*
 * Opens the send-to-peer dialog for one item by storing that item in a nullable state holder,
 * offered as a class and as an equivalent lambda factory.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem

internal class ShowSendToPeerDialogAction(
    private val file: FileItem,
    private val showSendToPeerDialogForFile: MutableState<FileItem?>
) : () -> Unit {
    override fun invoke() {
        showSendToPeerDialogForFile.value = file
    }
}

/** Open the "Send to peer" dialog for a file. */
internal fun showSendToPeerDialogAction(
    file: FileItem,
    showSendToPeerDialogForFile: MutableState<FileItem?>
): () -> Unit {
    return { showSendToPeerDialogForFile.value = file }
}
