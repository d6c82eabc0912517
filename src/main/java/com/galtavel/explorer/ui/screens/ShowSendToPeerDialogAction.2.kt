package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

/**
 * Binds one file, and invoking stores it as the send-to-peer dialog's file.
 */
internal class ShowSendToPeerDialogAction(
    private val file: FileItem,
    private val showSendToPeerDialogForFile: androidx.compose.runtime.MutableState<FileItem?>,
) : () -> Unit {
    override fun invoke() {
        writeShowSendToPeerDialogForFile(showSendToPeerDialogForFile, file)
    }
}
