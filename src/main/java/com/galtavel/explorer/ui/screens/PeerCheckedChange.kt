package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.PeerDevice

// Adds or removes the peer from the selected peer set according to the checkbox state.
internal class PeerCheckedChange(
    private val peer: PeerDevice,
    private val selectedPeerIds: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val state = selectedPeerIds
        // The result follows the checkbox value, not current membership, so repeating a call is
        // harmless.
        state.value =
            if (checked) state.value + peer.id else state.value - peer.id
    }
}
