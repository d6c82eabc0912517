/*
 * Builds one cell of a lazy grid from a list of FileItem entries: invoke takes the cell's index,
 * looks the item up and branches on isDirectory. Each branch wraps the item together with the
 * screen's shared MutableState holders, view model, repository and coroutine scope into small
 * action objects. These are cached with remember so recompositions reuse them, then passed with
 * selection flags to FolderCard or FileCard. Selection flags come from the downloads UI state, so
 * a change there recomposes the cell.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.ui.components.FileCard
import com.galtavel.explorer.ui.components.FolderCard
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

// Grid cell content: a folder card for directories, a file card otherwise.
class FolderBrowserGridItemContent(
    private val items: List<*>,
    private val isHomeModeState: MutableState<*>,
    private val isStorageRootsModeState: MutableState<*>,
    private val downloadsViewModel: DownloadsViewModel,
    private val scope: CoroutineScope,
    private val currentPathState: MutableState<*>,
    private val folderSearchQueryState: MutableState<*>,
    private val fileRepository: FileRepository,
    private val isThumbnailViewState: MutableState<*>,
    private val onShareViaQr: (Any?) -> Any?,
    private val isFolderLoadingState: MutableState<*>,
    private val selectedFolderItemIdsState: MutableState<*>,
    private val isFolderSelectionModeState: MutableState<*>,
    private val folderItemsState: MutableState<*>,
    private val folderAccessIssueState: MutableState<*>,
    private val showSendToPeerDialogForFileState: MutableState<*>,
    private val newFolderNameInputState: MutableState<*>,
    private val showNewFolderDialogState: MutableState<*>,
    private val downloadsUiState: State<DownloadsUiState>
) {
    @Composable
    operator fun invoke(gridItemScope: LazyGridItemScope, index: Int) {
        // The index must be within items, and the element there must be a FileItem, or the cast
        // throws a ClassCastException.
        val item = items[index] as FileItem
        if (item.isDirectory) {
            // remember compares these keys by equality, so a different item landing at this index
            // builds a new open action instead of reusing the old one.
            val onOpenFolder = remember(
                isHomeModeState,
                isStorageRootsModeState,
                downloadsViewModel,
                scope,
                currentPathState,
                folderSearchQueryState,
                fileRepository,
                item
            ) {
                FolderOpenAction(
                    folderItem = item,
                    downloadsViewModel = downloadsViewModel,
                    scope = scope,
                    isHomeModeState = isHomeModeState,
                    isStorageRootsModeState = isStorageRootsModeState,
                    isFolderLoadingState = isFolderLoadingState,
                    fileRepository = fileRepository,
                    currentPathState = currentPathState,
                    folderSearchQueryState = folderSearchQueryState,
                    selectedFolderItemIdsState = selectedFolderItemIdsState,
                    isFolderSelectionModeState = isFolderSelectionModeState,
                    folderItemsState = folderItemsState,
                    folderAccessIssueState = folderAccessIssueState
                )
            }
            // Uses the same keys and the same inputs as the open action, so both actions are
            // rebuilt together.
            val onSelectFolder = remember(
                isHomeModeState,
                isStorageRootsModeState,
                downloadsViewModel,
                scope,
                currentPathState,
                folderSearchQueryState,
                fileRepository,
                item
            ) {
                FolderSelectAction(
                    folderItem = item,
                    downloadsViewModel = downloadsViewModel,
                    scope = scope,
                    isHomeModeState = isHomeModeState,
                    isStorageRootsModeState = isStorageRootsModeState,
                    isFolderLoadingState = isFolderLoadingState,
                    fileRepository = fileRepository,
                    currentPathState = currentPathState,
                    folderSearchQueryState = folderSearchQueryState,
                    selectedFolderItemIdsState = selectedFolderItemIdsState,
                    isFolderSelectionModeState = isFolderSelectionModeState,
                    folderItemsState = folderItemsState,
                    folderAccessIssueState = folderAccessIssueState
                )
            }
            // Keyed only on the view model and the item, so this action survives changes to path,
            // search or mode state.
            val onContextMenu = remember(
                downloadsViewModel,
                item
            ) {
                FolderCardMenuAction(
                    downloadsViewModel = downloadsViewModel,
                    folderItem = item
                )
            }
            val onSelectToggle = remember(
                downloadsViewModel,
                item
            ) {
                FolderCardSelectAction(
                    downloadsViewModel = downloadsViewModel,
                    folderItem = item
                )
            }
            // Keyed only on the item, so the dialog state captured here is the one that was
            // current when this item was first shown.
            val onSendToPeer = remember(
                item
            ) {
                FolderSendToPeerAction(
                    item = item,
                    showSendToPeerDialogForFileState = showSendToPeerDialogForFileState
                )
            }
            // With no keys this is built once per call site and kept while the cell stays
            // composed, even if the item changes.
            val onCreateFolder = remember {
                NewFolderAction(
                    newFolderNameInputState = newFolderNameInputState,
                    showNewFolderDialogState = showNewFolderDialogState
                )
            }
            // Reading .value during composition subscribes this cell, so toggling selection mode
            // recomposes it.
            val isSelectionMode = downloadsUiState.value.isSelectionMode
            // Folders are looked up in the same selectedFileIds set as files, by item.id.
            val isSelected = downloadsUiState.value.selectedFileIds.contains(item.id)
            val onShare = remember(
                downloadsViewModel,
                item
            ) {
                FolderShareAction(
                    downloadsViewModel = downloadsViewModel,
                    folderItem = item
                )
            }
            // Fixed to true for every folder card.
            val showInstalledAppsView = true
            // This is the MutableState holder itself, not its value, so nothing here re-reads the
            // current thumbnail flag.
            val isThumbnailView = isThumbnailViewState
            // Keyed on the holder's identity, so flipping the flag reuses this action; it is
            // rebuilt only if a different state object is passed in.
            val toggleThumbnailView = remember(
                isThumbnailView
            ) {
                ThumbnailToggleAction(
                    isThumbnailViewState = isThumbnailViewState
                )
            }
            // Arguments are positional, so their order must match FolderCard's parameter list
            // exactly.
            FolderCard(
                item,
                onOpenFolder,
                onSelectFolder,
                onContextMenu,
                onSelectToggle,
                onSendToPeer,
                onCreateFolder,
                isSelectionMode,
                isSelected,
                onShare,
                showInstalledAppsView,
                toggleThumbnailView
            )
        } else {
            // Every non-directory item gets a file card.
            val onOpenFile = remember(
                downloadsViewModel,
                item
            ) {
                FileOpenAction(
                    downloadsViewModel = downloadsViewModel,
                    fileItem = item
                )
            }
            // As in the folder branch, this is keyed only on the item.
            val onSendToPeer = remember(
                item
            ) {
                FileSendToPeerAction(
                    item = item,
                    showSendToPeerDialogForFileState = showSendToPeerDialogForFileState
                )
            }
            val onShowDetailsFile = remember(
                downloadsViewModel,
                item
            ) {
                FileDetailsAction(
                    downloadsViewModel = downloadsViewModel,
                    fileItem = item
                )
            }
            // Keyed on the QR callback as well as the item, so a new callback passed to this class
            // rebuilds the wrapper.
            val onShareViaQr = remember(
                onShareViaQr,
                item
            ) {
                FileShareViaQrAction(
                    onShareViaQr = onShareViaQr,
                    fileItem = item
                )
            }
            val onDelete = remember(
                downloadsViewModel,
                item
            ) {
                FileDeleteAction(
                    downloadsViewModel = downloadsViewModel,
                    fileItem = item
                )
            }
            // Same subscription and lookup as the folder branch: selection mode plus whether
            // item.id is in selectedFileIds.
            val isSelectionMode = downloadsUiState.value.isSelectionMode
            val isSelected = downloadsUiState.value.selectedFileIds.contains(item.id)
            val onSelect = remember(
                downloadsViewModel,
                item
            ) {
                FileSelectAction(
                    downloadsViewModel = downloadsViewModel,
                    fileItem = item
                )
            }
            val onRename = remember(
                downloadsViewModel,
                item
            ) {
                FileRenameAction(
                    downloadsViewModel = downloadsViewModel,
                    fileItem = item
                )
            }
            // Built once, like the folder branch's create action, and given the same name-input
            // and dialog states.
            val onCreateFile = remember {
                NewFileAction(
                    newFolderNameInputState = newFolderNameInputState,
                    showNewFolderDialogState = showNewFolderDialogState
                )
            }
            val isThumbnailView = isThumbnailViewState
            // Rebuilt only when a different state holder is passed in, not when the thumbnail
            // value changes.
            val toggleThumbnailView = remember(
                isThumbnailView
            ) {
                FileThumbnailToggleAction(
                    isThumbnailViewState = isThumbnailViewState
                )
            }
            val showInstalledAppsView = true
            // Positional arguments again; the order must match FileCard's parameter list.
            FileCard(
                item,
                onOpenFile,
                onSendToPeer,
                onShowDetailsFile,
                onShareViaQr,
                onDelete,
                isSelectionMode,
                isSelected,
                onSelect,
                onRename,
                onCreateFile,
                showInstalledAppsView,
                toggleThumbnailView
            )
        }
    }
}
