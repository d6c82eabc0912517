/*
 * Fills a dropdown menu column with batch actions whose set depends on whether anything is
 * selected: an empty selection offers select-all and new-folder, while a non-empty one offers
 * send, share, move, new-folder and delete. Each item's click handler first calls onDismiss and
 * then either acts directly or hands off through a callback to open a dialog. An isHomeMode flag
 * routes select-all and share either to DownloadsViewModel or to the folder lists and callbacks
 * passed in, so the same menu serves both views.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DriveFileMove
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.viewmodel.DownloadsViewModel

/**
 * Runs inside a ColumnScope, so the items stack vertically in the menu that hosts them.
 * selectedIds chooses the branch, but folder-mode sharing reads folderSelectedIds, so the two sets
 * are separate inputs.
 */
@Composable
internal fun ColumnScope.BatchActionMenuContent(
    selectedIds: Set<String>,
    isHomeMode: Boolean,
    downloadsViewModel: DownloadsViewModel,
    displayedFolderItems: List<FileItem>,
    fileRepository: FileRepository,
    totalSelectableCount: Int,
    onDismiss: () -> Unit,
    onSelectAllFolder: (Set<String>) -> Unit,
    onEnterFolderSelectionMode: () -> Unit,
    onNewFolderName: (String) -> Unit,
    onShowNewFolderDialog: () -> Unit,
    onShowBatchSendToPeer: () -> Unit,
    folderItems: List<FileItem>,
    folderSelectedIds: Set<String>,
    onShowBatchMoveDialog: () -> Unit,
    onShowBatchDeleteConfirmation: () -> Unit
) {
    // An empty selection shows only actions that need no targets.
    if (selectedIds.isEmpty()) {
        DropdownMenuItem(
            text = { SelectAllLabel(totalSelectableCount) },
            onClick = remember(isHomeMode, downloadsViewModel, displayedFolderItems) {
                {
                    onDismiss()
                    // Home mode lets the view model pick what to select, while folder mode builds
                    // the set here from the passed list.
                    if (isHomeMode) {
                        downloadsViewModel.selectAll()
                    } else {
                        // Selects only the displayed items, not every folder item. For example,
                        // displayed items with ids a, b and c give the set {a, b, c}.
                        onSelectAllFolder(displayedFolderItems.map { it.id }.toSet())
                        // Runs after the ids are set, so selection mode opens with the items
                        // already selected.
                        onEnterFolderSelectionMode()
                    }
                }
            },
            leadingIcon = {
                Icon(

                    Icons.Filled.SelectAll,

                    contentDescription = null,

                    modifier = Modifier.size(18.dp),

                    tint = MaterialTheme.colorScheme.primary
                )
            }
        )
        
        DropdownMenuItem(
            text = { Text("New Folder") },
            onClick = remember {
                {
                    onDismiss()
                    // Seeds the default name before the dialog opens, so the dialog starts with
                    // "New Folder" filled in.
                    onNewFolderName("New Folder")
                    onShowNewFolderDialog()
                }
            },
            leadingIcon = {
                Icon(

                    Icons.Filled.CreateNewFolder,

                    contentDescription = null,

                    modifier = Modifier.size(18.dp),

                    tint = MaterialTheme.colorScheme.primary
                )
            }
        )
    } else {
        // File OR Folder is selected
        DropdownMenuItem(
            text = { SelectedItemsLabel(selectedIds) },
            onClick = remember {
                {
                    // The menu only opens the send dialog here; the peer choice and transfer
                    // happen through that callback.
                    onDismiss()
                    // Trigger batch send dialog
                    onShowBatchSendToPeer()
                }
            },
            leadingIcon = {
            Icon(

                Icons.Filled.Sensors,

                contentDescription = null,

                modifier = Modifier.size(18.dp),

                tint = Color(0xFF4CAF50).copy(alpha = 0.9f)
            )
        }
        )
        
        DropdownMenuItem(
            text = { Text("Share") },
            onClick = remember(isHomeMode, downloadsViewModel, fileRepository, folderItems, folderSelectedIds) {
                {
                    onDismiss()
                    // Home mode leaves file choice to the view model; folder mode resolves paths
                    // from the lists below.
                    if (isHomeMode) {
                        downloadsViewModel.shareSelectedFiles()
                    } else {
                        // Directories are dropped even when selected. If a file a and a directory
                        // b are both selected, only a's path is shared.
                        val selectedFiles = folderItems.filter { folderSelectedIds.contains(it.id) && !it.isDirectory }
                        val paths = selectedFiles.map { it.path }
                        // If the selection holds only directories, the list is empty and nothing
                        // is shared.
                        if (paths.isNotEmpty()) {
                            fileRepository.shareMultipleFiles(paths)
                        }
                    }
                }
            },
            leadingIcon = {
                Icon(

                    Icons.Filled.Share,

                    contentDescription = null,

                    modifier = Modifier.size(18.dp),

                    tint = MaterialTheme.colorScheme.primary
                )
            }
        )
        
        DropdownMenuItem(
            text = { Text("Move to...") },
            onClick = remember {
                {
                    onDismiss()
                    // Moving needs a destination, so this item only opens the move dialog.
                    onShowBatchMoveDialog()
                }
            },
            leadingIcon = {
                Icon(

                    Icons.Filled.DriveFileMove,

                    contentDescription = null,

                    modifier = Modifier.size(18.dp),

                    tint = MaterialTheme.colorScheme.primary
                )
            }
        )

        // Same handler as the empty-selection branch: it seeds the default name and then shows the
        // dialog, so a folder can be created while items stay selected.
        DropdownMenuItem(
            text = { Text("New Folder") },
            onClick = remember {
                {
                    onDismiss()
                    onNewFolderName("New Folder")
                    onShowNewFolderDialog()
                }
            },
            leadingIcon = {
                Icon(

                    Icons.Filled.CreateNewFolder,

                    contentDescription = null,

                    modifier = Modifier.size(18.dp),

                    tint = MaterialTheme.colorScheme.primary
                )
            }
        )
        
        // Sets the destructive delete item apart from the other actions.
        HorizontalDivider()
        
        DropdownMenuItem(
            text = { DeleteSelectedLabel(selectedIds) },
            onClick = remember {
                {
                    onDismiss()
                    // Deletion waits for the confirmation dialog, so this click removes nothing by
                    // itself.
                    onShowBatchDeleteConfirmation()
                }
            },
            leadingIcon = {
                Icon(

                    Icons.Filled.Delete,

                    contentDescription = null,

                    modifier = Modifier.size(18.dp),

                    tint = MaterialTheme.colorScheme.error
                )
            }
        )
    }
}
