/*
 * Renders the confirm action for sending one file. With peers selected, it passes the file to the
 * sync view model for all of them at once and clears the dialog state. With none, it clears that
 * state and hands the file to onSendFileToPeer under a Share label. Source deletion is requested
 * only when asked for, no web target is set and the file is not protected, and that case also
 * colors the button as an error.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.viewmodel.SyncViewModel

internal class SendToPeerButton(
    private val selectedPeers: List<PeerDevice>,
    private val hasWebTarget: Boolean,
    private val file: FileItem,
    private val syncViewModel: SyncViewModel,
    private val onSendFileToPeer: (FileItem) -> Unit,
    private val deleteSourceAfterTransfer: MutableState<Boolean>,
    private val showSendToPeerDialogForFile: MutableState<FileItem?>,
) {
    @Composable
    operator fun invoke() {
        if (selectedPeers.isNotEmpty()) {
            // Example: delete toggled on with a web target gives false, so the file is sent and
            // kept.
            val canDelete = deleteSourceAfterTransfer.value && !hasWebTarget && !file.isProtected
            Button(
                onClick = {
                    syncViewModel.sendFilesToMultiplePeers(
                        selectedPeers,
                        listOf(file),
                        canDelete,
                    )
                    showSendToPeerDialogForFile.value = null
                },
                colors = if (canDelete) ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error
                ) else ButtonDefaults.buttonColors(),
            ) {
                SendToPeerButtonLabel(canDelete = canDelete, selectedPeers = selectedPeers)
            }
        } else {
            TextButton(
                onClick = {
                    showSendToPeerDialogForFile.value = null
                    onSendFileToPeer(file)
                },
            ) { Text("Share") }
        }
    }
}
