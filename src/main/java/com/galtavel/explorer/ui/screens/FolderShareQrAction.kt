/*
 * Forwards the captured item to a caller-supplied callback, so it fits a no-argument click slot.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

internal class FolderShareQrAction(
    private val onShareViaQr: (FileItem) -> Unit,
    private val file: FileItem
) : () -> Unit {
    override fun invoke() {
        onShareViaQr(file)
    }
}
