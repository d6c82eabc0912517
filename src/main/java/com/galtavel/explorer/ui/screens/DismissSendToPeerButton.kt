/*
 * Renders a Dismiss text button that closes the send-to-peer dialog for one file.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem

internal class DismissSendToPeerButton(
    private val showSendToPeerDialogForFile: MutableState<FileItem?>,
) {
    @Composable
    operator fun invoke() {
        // Resets the shared file state to null, the same step both send paths take after acting.
        TextButton(
            onClick = { showSendToPeerDialogForFile.value = null },
        ) { Text("Dismiss") }
    }
}
