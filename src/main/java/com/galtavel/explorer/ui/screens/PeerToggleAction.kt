/*
 * Click callback that flips one peer's selection using a checked flag captured at construction.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.PeerDevice

// Toggles the peer's membership in the selected peer set.
internal class PeerToggleAction(
    private val isPeerChecked: Boolean,
    private val peer: PeerDevice,
    private val selectedPeerIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Assigns a new set rather than mutating, so the state registers the change.
        selectedPeerIds.value =
            if (isPeerChecked) selectedPeerIds.value - peer.id else selectedPeerIds.value + peer.id
    }
}
