package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem

/** Open the "Send to peer" dialog for a file. */
internal fun showSendToPeerDialogAction(
    file: FileItem,
    showSendToPeerDialogForFile: MutableState<FileItem?>
): () -> Unit {
    // A non-null value opens the dialog and tells it which file to send.
    return { showSendToPeerDialogForFile.value = file }
}
