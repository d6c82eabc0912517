/*
 * Adds two menu entries for one peer device to a dropdown column, each with a click handler that a
 * helper builds once and then caches. Both helpers get the same three shared state holders: menu
 * visibility, the picker's current folder path and the picker's peer list.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.repository.FileRepository

/**
 * The ColumnScope receiver means this can only be called inside column-scoped content, such as a
 * dropdown menu's item list.
 */
@Composable
fun ColumnScope.PeerDropdownItems(
    peer: PeerDevice,
    fileRepository: FileRepository,
    showPeerMenu: MutableState<Boolean>,
    pickerCurrentFolderPath: MutableState<String?>,
    filePickerPeers: MutableState<List<PeerDevice>>
) {
    // remember(peer) caches the handler returned by PeerPickerSelect, so it is rebuilt only when
    // peer changes. New values written into the MutableState holders still reach it because it
    // keeps the same holder objects.
    DropdownMenuItem(
        text = { Text("Browse files") },
        onClick = remember(peer) { PeerPickerSelect(peer, showPeerMenu, pickerCurrentFolderPath, filePickerPeers) },
        leadingIcon = { Icon(Icons.Default.Smartphone, contentDescription = "Peer") }
    )

    // Keyed on both fileRepository and peer because this handler also takes the repository. A new
    // instance of either one produces a new handler.
    DropdownMenuItem(
        text = { Text("Disconnect") },
        onClick = remember(fileRepository, peer) { PeerDefaultFolderSelect(fileRepository, peer, showPeerMenu, pickerCurrentFolderPath, filePickerPeers) },
        leadingIcon = { Icon(Icons.Default.LinkOff, contentDescription = "Disconnect") }
    )
}
