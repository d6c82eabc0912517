/*
 * Draws the header of the device list: a Send to Devices title and, when peers exist, a button
 * that checks or unchecks every peer at once. allChecked comes from the caller and is fixed for
 * this instance, so it decides both the label and what a click writes.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galtavel.explorer.viewmodel.SyncUiState

internal class SendToDevicesRow(
    private val checkedPeerIds: MutableState<Set<String>>,
    private val allChecked: Boolean,
    private val syncState: State<SyncUiState>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Send to Devices")
            // No toggle is shown while the peer list is empty.
            if (!syncState.value.peers.isEmpty()) {
                TextButton(
                    onClick = {
                        checkedPeerIds.value = if (allChecked) {
                            emptySet()
                        } else {
                            syncState.value.peers.map { it.id }.toSet()
                        }
                    },
                ) { Text(if (allChecked) "Deselect All" else "Select All") }
            }
        }
    }
}
