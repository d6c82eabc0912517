/*
 * Draws one row of the downloads list for a lazy list index. The entry at that index is treated as
 * a FileItem and shown as a FolderCard when it is a directory, or as a FileCard otherwise. Each
 * card action is a remembered lambda that either forwards to DownloadsViewModel or SyncViewModel
 * with the row's item, or writes one of the screen's MutableState holders (send-to-peer target,
 * new folder name, dialog flag). Selection goes one way: toggles go to the view model, and the
 * flags come back through uiState.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.ui.components.FileCard
import com.galtavel.explorer.ui.components.FolderCard
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.SyncViewModel

private class DownloadsFeedItemContent(
    private val items: List<Any?>,
    private val downloadsViewModel: DownloadsViewModel,
    private val syncViewModel: SyncViewModel,
    private val onNavigateToSync: () -> Unit,
    private val showSendToPeerDialogForFile: MutableState<FileItem?>,
    private val newFolderNameInput: MutableState<String>,
    private val showNewFolderDialog: MutableState<Boolean>,
    private val uiState: State<DownloadsUiState>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    @Suppress("UnusedReceiverParameter")
    override fun LazyItemScope.invoke(index: Int) {
        // Every index passed in must point at a FileItem in items, because any other entry makes
        // this cast throw.
        val item = items[index] as FileItem
        if (item.isDirectory) {
            // Keying on the view model and item keeps the same lambda instance across
            // recompositions, and builds a new one capturing the new item when the row's item
            // changes.
            val onOpenFolder = remember(downloadsViewModel, item) { { downloadsViewModel.openFolder(item) } }
            val onDeleteFolder = remember(downloadsViewModel, item) { { downloadsViewModel.deleteFile(item) } }
            val onShareFolder = remember(downloadsViewModel, item) { { downloadsViewModel.shareFile(item) } }
            val onZipFolder = remember(downloadsViewModel, item) {
                { archiveName: String -> downloadsViewModel.zipFolder(item, archiveName) }
            }
            // Setting the target file is what asks the screen to show the send-to-peer dialog for
            // this folder.
            val onSendFolder = remember(item) { { showSendToPeerDialogForFile.value = item } }
            val onCreateNewFolder = remember {
                {
                    // The name input is cleared before the dialog flag is raised, so the dialog
                    // opens empty rather than with the last typed name.
                    newFolderNameInput.value = ""
                    showNewFolderDialog.value = true
                }
            }
            // The selection flags read uiState.value during composition, so a selection
            // change recomposes the card.
            FolderCard(
                folder = item,
                onOpenFolder = onOpenFolder,
                onDeleteFolder = onDeleteFolder,
                onShareFolder = onShareFolder,
                onZipFolder = onZipFolder,
                onSendFolder = onSendFolder,
                onCreateNewFolder = onCreateNewFolder,
                isSelectionMode = uiState.value.isSelectionMode,
                isSelected = uiState.value.selectedFileIds.contains(item.id),
                onToggleSelection = remember(downloadsViewModel, item) {
                    { downloadsViewModel.toggleFileSelection(item.id) }
                },
            )
        } else {
            val onOpenFile = remember(downloadsViewModel, item) { { downloadsViewModel.openFile(item) } }
            val onSendFile = remember(item) { { showSendToPeerDialogForFile.value = item } }
            val onMoveFile = remember(downloadsViewModel, item) { { downloadsViewModel.moveFile(item) } }
            // onNavigateToSync is a key because the lambda calls it, and the file is added to sync
            // before navigating so the sync screen already holds it.
            val onSyncFile = remember(syncViewModel, item, onNavigateToSync) {
                {
                    syncViewModel.addFileToSync(item)
                    onNavigateToSync()
                }
            }
            val onDeleteFile = remember(downloadsViewModel, item) { { downloadsViewModel.deleteFile(item) } }
            FileCard(
                file = item,
                onOpenFile = onOpenFile,
                onSendFile = onSendFile,
                onMoveFile = onMoveFile,
                onSyncFile = onSyncFile,
                onDeleteFile = onDeleteFile,
                isSelectionMode = uiState.value.isSelectionMode,
                isSelected = uiState.value.selectedFileIds.contains(item.id),
                onToggleSelection = remember(downloadsViewModel, item) {
                    { downloadsViewModel.toggleFileSelection(item.id) }
                },
                onCreateNewFolder = remember(downloadsViewModel, item) {
                    { folderName: String -> downloadsViewModel.moveFileToNewFolder(item, folderName) }
                },
                onCreateNewFile = remember {
                    {
                        // This is the same dialog reset as the folder card: clear the name, then
                        // show the new folder dialog.
                        newFolderNameInput.value = ""
                        showNewFolderDialog.value = true
                    }
                },
            )
        }
    }
}
