/*
 * Builds the four entries of the batch-action dropdown menu inside a column. Every entry's click
 * first sets showBatchActionMenu to false so the menu closes. It then either calls
 * shareSelectedFiles on the view model directly or sets one of the dialog flags to true. The send,
 * move and delete work is left to whatever observes those flags. Only the delete entry reads
 * uiState, to show how many files are selected.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DriveFileMove
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.DownloadsViewModel

/** 批量操作菜单内容：分享已选文件、发送到设备、移动已选文件到、删除已选文件 */
@Composable
private fun ColumnScope.BatchActionMenuContent(
    downloadsViewModel: DownloadsViewModel,
    showBatchActionMenu: MutableState<Boolean>,
    showBatchSendToPeerDialog: MutableState<Boolean>,
    showBatchMoveDialog: MutableState<Boolean>,
    uiState: State<DownloadsUiState>,
    showBatchDeleteConfirmation: MutableState<Boolean>
) {
    // Share is the only entry that acts at once through the view model instead of opening a
    // dialog.
    DropdownMenuItem(
        text = { Text("Share Selected Files") },
        onClick = {
            showBatchActionMenu.value = false
            downloadsViewModel.shareSelectedFiles()
        },
        leadingIcon = {
            Icon(imageVector = Icons.Default.Share, contentDescription = "Share Selected Files")
        }
    )
    // Only raises the send-to-peer dialog flag; choosing the device and sending happen in that
    // dialog.
    DropdownMenuItem(
        text = { Text("Send to Device") },
        onClick = {
            showBatchActionMenu.value = false
            showBatchSendToPeerDialog.value = true
        },
        leadingIcon = {
            Icon(imageVector = Icons.Default.PhoneAndroid, contentDescription = "Send to Device")
        }
    )
    // Same pattern as sending: the target folder is chosen in the move dialog that this flag
    // opens.
    DropdownMenuItem(
        text = { Text("Move Selected Files To") },
        onClick = {
            showBatchActionMenu.value = false
            showBatchMoveDialog.value = true
        },
        leadingIcon = {
            Icon(imageVector = Icons.Default.DriveFileMove, contentDescription = "Move Selected Files To")
        }
    )
    // The divider sets the destructive delete entry apart from the three non-destructive ones
    // above it.
    HorizontalDivider()
    // Delete asks for confirmation through its flag instead of deleting directly, and both the
    // label and the icon use the theme's error color.
    DropdownMenuItem(
        text = { DeleteSelectedLabel(uiState = uiState) },
        onClick = {
            showBatchActionMenu.value = false
            showBatchDeleteConfirmation.value = true
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete Selected",
                tint = MaterialTheme.colorScheme.error
            )
        }
    )
}
