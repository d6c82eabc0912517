/*
 * Shows a Cancel button that empties the shared filePickerPeers state, leaving the picker with no
 * target peers.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.PeerDevice

@Composable
internal fun CancelPickerButton(
    filePickerPeers: MutableState<List<PeerDevice>>,
) {
    // Assigning a new empty list replaces the state value, so Compose sees the change.
    OutlinedButton(onClick = { filePickerPeers.value = emptyList() }) {
        Text("Cancel")
    }
}
