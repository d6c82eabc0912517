/*
 * Hands its item to an injected callback, so the caller decides how QR sharing happens.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

internal class ShareViaQrAction(
    private val onShareViaQr: (FileItem) -> Unit,
    private val file: FileItem
) : () -> Unit {
    override fun invoke() {
        onShareViaQr(file)
    }
}
