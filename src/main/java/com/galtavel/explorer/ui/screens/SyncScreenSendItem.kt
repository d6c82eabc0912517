/*
 * Sends one item to all target peers through the view model, then empties filePickerPeers.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.viewmodel.SyncViewModel

internal class SyncScreenSendItem(
    private val syncViewModel: SyncViewModel,
    private val targetPeers: List<PeerDevice>,
    private val item: FileItem,
    private val hasWebTarget: Boolean,
    private val deleteSourceAfterTransfer: MutableState<Boolean>,
    private val filePickerPeers: MutableState<List<PeerDevice>>,
) : () -> Unit {
    override fun invoke() {
        syncViewModel.sendFilesToMultiplePeers(
            targetPeers, listOf(item),
            deleteSourceAfterTransfer.value && !hasWebTarget
        )
        filePickerPeers.value = emptyList()
    }
}
