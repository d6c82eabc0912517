/*
 * Draws one peer row: a checkbox, a platform icon, the peer's name and host, a sync button and an
 * overflow menu. The caller owns every MutableState passed in, and the click handlers write their
 * changes back into those states. The peer's selection, the picker's current folder and the
 * picker's peer list are shared this way. The menu's open flag is read here to expand the
 * DropdownMenu, set true by the icon button and set false on dismiss.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.DesktopWindows
import androidx.compose.material.icons.filled.LaptopMac
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.viewmodel.SyncUiState
import com.galtavel.explorer.viewmodel.SyncViewModel

/** Content of a peer card: selection checkbox, device info, sync button and overflow menu. */
@Composable
internal fun ColumnScope.PeerRowContent(
    isPeerChecked: Boolean,
    peer: PeerDevice,
    uiState: State<SyncUiState>,
    syncViewModel: SyncViewModel,
    selectedPeerIds: MutableState<Set<String>>,
    pickerCurrentFolderPath: MutableState<String>,
    filePickerPeers: MutableState<List<PeerDevice>>,
    showPeerMenu: MutableState<Boolean>,
    fileRepository: FileRepository
) {
    // Centring the items vertically lines up the 32dp icon with the two-line text column and the
    // buttons.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The box is controlled by isPeerChecked, not by selectedPeerIds. The handler gets the
        // peer and the caller's set, so the caller must pass an updated isPeerChecked for the tick
        // to change.
        Checkbox(
            checked = isPeerChecked,
            onCheckedChange = PeerCheckedChange(peer, selectedPeerIds)
        )
        Spacer(Modifier.width(4.dp))
        
        // Any DevicePlatform value other than these four falls through to the generic computer
        // icon.
        val platformIcon = when (peer.platform) {
            DevicePlatform.WINDOWS -> Icons.Filled.DesktopWindows
            DevicePlatform.MAC -> Icons.Filled.LaptopMac
            DevicePlatform.ANDROID -> Icons.Filled.PhoneAndroid
            DevicePlatform.IOS -> Icons.Filled.PhoneIphone
            else -> Icons.Filled.Computer
        }
        
        // The description reuses the platform label, so assistive tools announce the same text the
        // subtitle shows.
        Icon(
            imageVector = platformIcon,
            contentDescription = peer.platform.label,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(12.dp))
        
        // Weight 1f gives this column all the width the fixed-size checkbox, icon, spacers and
        // buttons leave over. This pushes the sync button and menu to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = peer.name,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Bold
                )
            )
            // The subtitle joins the platform label and host with a bullet, for example "label •
            // host".
            Text(
                text = "${peer.platform.label} • ${peer.host}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline
            )
        }
        
        // Both the label and the click handler read uiState, so the button text follows the sync
        // state. The handler also gets the picker folder and peer states to update.
        Button(
            onClick = PeerSyncClick(peer, syncViewModel, uiState, pickerCurrentFolderPath, filePickerPeers),
            shape = RoundedCornerShape(8.dp),
            content = { PeerSyncLabel(uiState) }
 )
        // Wrapping the icon button and menu in one Box anchors the dropdown to the button's
        // position.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(
                onClick = { showPeerMenu.value = true },
                content = { PeerMenuIcon() }
            )
            // The menu items receive showPeerMenu along with the file repository and the picker
            // states.
            DropdownMenu(
                expanded = showPeerMenu.value,
                onDismissRequest = { showPeerMenu.value = false },
                content = { PeerMenuItems(peer, fileRepository, showPeerMenu, pickerCurrentFolderPath, filePickerPeers) }
            )
        }
    }
}
