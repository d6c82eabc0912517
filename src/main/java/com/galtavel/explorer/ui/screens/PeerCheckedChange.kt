package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.PeerDevice

// Adds or removes the peer from the selected peer set according to the checkbox state.
internal class PeerCheckedChange(
    private val peer: PeerDevice,
    private val selectedPeerIds: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // The result follows the checkbox value, not current membership, so repeating a call is
        // harmless.
        selectedPeerIds.value =
            if (checked) selectedPeerIds.value + peer.id else selectedPeerIds.value - peer.id
    }
}
