/*
 * Renders the picker's send action. When files are selected, one button hands them all to
 * syncViewModel for every target peer and then empties filePickerPeers. A move, which deletes the
 * source after transfer, is requested only when the delete flag is on and no web target is
 * present. In that case the button switches to the theme's error color.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.viewmodel.SyncViewModel

@Composable
internal fun SendFilesButton(
    hasWebTarget: Boolean,
    syncViewModel: SyncViewModel,
    targetPeers: List<PeerDevice>,
    pickerSelectedFiles: MutableState<Set<FileItem>>,
    deleteSourceAfterTransfer: MutableState<Boolean>,
    filePickerPeers: MutableState<List<PeerDevice>>,
) {
    // With an empty selection nothing is drawn, so a zero-file send can't start from here.
    if (pickerSelectedFiles.value.isNotEmpty()) {
        // Moving only applies when no web target is involved
        val isMoveMode = deleteSourceAfterTransfer.value && !hasWebTarget
        // The click turns the current selection into a list at that moment. Clearing
        // filePickerPeers afterwards matches what the Cancel button does.
        Button(
            onClick = {
                syncViewModel.sendFilesToMultiplePeers(targetPeers, pickerSelectedFiles.value.toList(), isMoveMode)
                filePickerPeers.value = emptyList()
            },
            colors = if (isMoveMode) ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error
            ) else ButtonDefaults.buttonColors()
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            // The label counts the selection. For example, three selected files in move mode read
            // "Move & Send (3)", and otherwise "Send (3)".
            Text(
                (if (isMoveMode) "Move & Send (" else "Send (") +
                "${pickerSelectedFiles.value.size})"
            )
        }
    }
}
