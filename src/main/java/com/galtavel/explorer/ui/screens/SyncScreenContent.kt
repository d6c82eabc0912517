/*
 * Draws a file picker with four parts: a bar of folder chips, a path header with an up button, a
 * grid or list of files, and an option to remove files after transfer. All changing state lives in
 * the MutableState objects passed to the constructor. Clicks write straight into those objects,
 * and any composable reading them recomposes. A null folder path means the top-level "Files" view.
 * The code only reads pickerFilesList and never writes it, so the shown entries change only when
 * that state is updated from outside.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.viewmodel.SyncViewModel

import java.io.File

/**
 * The plain vals (the peer list, both file lists, allSelected and hasWebTarget) are fixed for each
 * instance. For the screen to reflect new values, a new instance must be built. The MutableState
 * fields are shared with the caller, so changes made here are seen there too.
 */
class SyncScreenContent internal constructor(
    private val syncViewModel: SyncViewModel,
    private val targetPeers: List<PeerDevice>,
    private val deleteSourceAfterTransfer: MutableState<Boolean>,
    private val hasWebTarget: Boolean,
    private val rootDirectories: List<FileItem>,
    private val nonFolderFiles: List<FileItem>,
    private val allSelected: Boolean,
    private val pickerCurrentFolderPath: MutableState<String?>,
    private val pickerSelectedFiles: MutableState<Set<FileItem>>,
    private val pickerFilesList: MutableState<List<FileItem>>,
    private val isPickerThumbnailView: MutableState<Boolean>,
    private val filePickerPeers: MutableState<List<PeerDevice>>
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, for example
     * content().
     */
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Horizontal scrolling keeps a long run of root-folder chips on one line instead of
            // squeezing them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This chip is selected only while the path is null, and clicking it returns to
                // that top-level view.
                FilterChip(
                    selected = pickerCurrentFolderPath.value == null,
                    onClick = { pickerCurrentFolderPath.value = null },
                    label = { Text("Files") }
                )
                // A root chip is selected only when the current path string equals folder.path
                // exactly. After moving into a subfolder of a root, no root chip is highlighted.
                rootDirectories.forEach { folder ->
                    FilterChip(
                        selected = pickerCurrentFolderPath.value == folder.path,
                        onClick = { pickerCurrentFolderPath.value = folder.path },
                        label = { RootFolderLabel(folder) }
                    )
                }
                // The select-all chip appears only when there are non-folder files, because it
                // acts on nothing else.
                if (nonFolderFiles.isNotEmpty()) {
                    SuggestionChip(
                        onClick = {
                            pickerSelectedFiles.value = if (allSelected) {
                                pickerSelectedFiles.value - nonFolderFiles.toSet()
                            } else {
                                pickerSelectedFiles.value + nonFolderFiles.toSet()
                            }
                        },
                        label = { SelectAllLabel(allSelected) }
                    )
                }
            }

            // Copying the value into a local val lets the null check below smart-cast it for the
            // whole block.
            val currentFolderPath = pickerCurrentFolderPath.value
            if (currentFolderPath != null) {
                // parentFile is null for a path with no parent, such as "/", and then the up
                // button is left out. For "/storage/emulated/0/DCIM", the button moves to
                // "/storage/emulated/0". Nothing stops it from climbing above the chosen root
                // folder.
                val parentPath = File(currentFolderPath).parentFile?.absolutePath
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (parentPath != null) {
                        IconButton(
                            onClick = { pickerCurrentFolderPath.value = parentPath },
                            modifier = Modifier.size(28.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.ArrowUpward,
                                contentDescription = "Previous Folder",
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    // File.name is empty for a root path such as "/", so the full path is shown
                    // instead.
                    Text(
                        text = File(currentFolderPath).name.ifEmpty { currentFolderPath },
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            }

            Spacer(modifier = Modifier.height(6.dp))

            // An empty list shows a fixed 200dp placeholder instead of an empty lazy container.
            if (pickerFilesList.value.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No files found in this folder.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.outline
                    )
                }
            } else if (isPickerThumbnailView.value) {
                    // Cells are at least 92dp wide, so the column count follows the available
                    // width. The fixed 340dp height gives the lazy grid a bounded viewport inside
                    // the Column.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(92.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(340.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keys come from item.id. Compose requires keys to be unique within the
                        // list, so two items sharing an id would fail. Grid cells get only the
                        // selection and folder state, not the view model or peers.
                        items(pickerFilesList.value, key = { it.id }) { item ->
                            FileGridItem(
                                item = item,
                                selected = pickerSelectedFiles,
                                currentFolder = pickerCurrentFolderPath
                            )
                        }
                    }
            } else {
                // The list view uses the same fixed 340dp height as the grid.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(340.dp)
                ) {
                    // Unlike grid cells, rows also get the view model, the target peers, the
                    // delete flag, hasWebTarget and the shared filePickerPeers state.
                    items(pickerFilesList.value, key = { it.id }) { item ->
                        FileRow(
                            item = item,
                            currentFolder = pickerCurrentFolderPath,
                            selected = pickerSelectedFiles,
                            viewModel = syncViewModel,
                            peers = targetPeers,
                            deleteSource = deleteSourceAfterTransfer,
                            hasWebTarget = hasWebTarget,
                            peersState = filePickerPeers
                        )
                    }
                }
            }
            // With a web target the checkbox is hidden. This does not reset
            // deleteSourceAfterTransfer, so a true value set earlier stays true.
            if (!hasWebTarget) {
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { deleteSourceAfterTransfer.value = !deleteSourceAfterTransfer.value },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = deleteSourceAfterTransfer.value,
                        onCheckedChange = { deleteSourceAfterTransfer.value = it }
                    )
                    Text(
                        text = "Remove from this device after verified transfer",
                        style = MaterialTheme.typography.bodySmall,
                        color = if (deleteSourceAfterTransfer.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

        }
    }

}
