package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.repository.FileRepository

import kotlin.collections.listOf

// Closes the peer menu and opens the file picker for the peer at the default download folder.
internal class PeerDefaultFolderSelect(
    private val fileRepository: FileRepository,
    private val peer: PeerDevice,
    private val showPeerMenu: MutableState<Boolean>,
    private val pickerCurrentFolderPath: MutableState<String?>,
    private val filePickerPeers: MutableState<List<PeerDevice>>,
) : () -> Unit {
    /**
     * This matches PeerPickerSelect, except that the picker starts in the repository's default
     * download folder instead of having no folder.
     */
    override fun invoke() {
        showPeerMenu.value = false
        pickerCurrentFolderPath.value = fileRepository.getDefaultDownloadPath()
        filePickerPeers.value = listOf(peer)
    }
}
