package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.PeerDevice

import kotlin.collections.listOf

// Closes the peer menu and opens the file picker for the peer with no starting folder.
internal class PeerPickerSelect(
    private val peer: PeerDevice,
    private val showPeerMenu: MutableState<Boolean>,
    private val pickerCurrentFolderPath: MutableState<String?>,
    private val filePickerPeers: MutableState<List<PeerDevice>>,
) : () -> Unit {
    /**
     * The menu closes first. A null path gives the picker no starting folder, and the list holds
     * just this peer.
     */
    override fun invoke() {
        showPeerMenu.value = false
        pickerCurrentFolderPath.value = null
        filePickerPeers.value = listOf(peer)
    }
}
