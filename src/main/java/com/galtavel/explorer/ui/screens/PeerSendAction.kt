package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.viewmodel.SyncUiState
import com.galtavel.explorer.viewmodel.SyncViewModel

import kotlin.collections.listOf

// Sends the pending file to the peer, or opens the file picker for that peer if none is pending.
internal class PeerSendAction(
    private val syncViewModel: SyncViewModel,
    private val peer: PeerDevice,
    private val uiState: State<SyncUiState>,
    private val pickerCurrentFolderPath: MutableState<String?>,
    private val filePickerPeers: MutableState<List<PeerDevice>>,
) : () -> Unit {
    override fun invoke() {
        val pendingFile = uiState.value.activeSendFile
        // When a file is already pending, it goes straight to this peer with no picker.
        if (pendingFile != null) {
            syncViewModel.sendFileToPeer(peer, pendingFile)
        } else {
            // The folder is cleared before the peer is set, so the picker opens with no starting
            // folder.
            pickerCurrentFolderPath.value = null
            // A one-peer list limits the picker to this peer.
            filePickerPeers.value = listOf(peer)
        }
    }
}
