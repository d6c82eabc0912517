package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.ui.components.FileCard
import com.galtavel.explorer.ui.components.FolderCard
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

// Item content of the folder browser list: directories render as FolderCard, everything else as FileCard.
class FolderBrowserItemContent(
    private val items: List<FileItem>,
    private val isHomeMode: MutableState<Boolean>,
    private val isStorageRootsMode: MutableState<Boolean>,
    private val downloadsViewModel: DownloadsViewModel,
    private val scope: CoroutineScope,
    private val currentPath: MutableState<String?>,
    private val folderSearchQuery: MutableState<String>,
    private val fileRepository: FileRepository,
    private val isThumbnailView: MutableState<Boolean>,
    private val onShareViaQr: (FileItem) -> Unit,
    private val isFolderLoading: MutableState<Boolean>,
    private val selectedFolderItemIds: MutableState<Set<String>>,
    private val isFolderSelectionMode: MutableState<Boolean>,
    private val folderItems: MutableState<List<FileItem>>,
    private val folderAccessIssue: MutableState<String?>,
    private val showSendToPeerDialogForFile: MutableState<FileItem?>,
    private val newFolderNameInput: MutableState<String>,
    private val showNewFolderDialog: MutableState<Boolean>,
    private val downloadsUiState: State<DownloadsUiState>
) {
    /**
     * Renders the row at index in items. The LazyItemScope parameter is named scope and shadows
     * the CoroutineScope property of the same name. That is why the action objects below are given
     * this.scope: without the this. prefix they would receive the item scope instead. The item
     * scope itself is otherwise unused here.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
                            // items is fixed when this object is built. index must come from the
                            // same list the lazy container counts, or this throws
                            // IndexOutOfBoundsException. An index from a newer or shorter list
                            // would pair rows with the wrong item.
                            val item = items[index]
                            // item.isDirectory alone picks the card type: directories get
                            // FolderCard, everything else gets FileCard.
                            if (item.isDirectory) {
                                // Both open callbacks receive the same set of state holders: mode
                                // flags, path, search query, folder selection, loading flag,
                                // folder items and access issue. This lets either one update the
                                // browser state for item. The card's selection flags come from
                                // downloadsUiState by item.id, not from selectedFolderItemIds.
                                // Reading downloadsUiState.value here recomposes the row when that
                                // state changes.
                                FolderCard(
                                    folder = item,
                                    onOpen = FolderOpenAction(
                                        item = item,
                                        downloadsViewModel = downloadsViewModel,
                                        scope = this.scope,
                                        isHomeMode = isHomeMode,
                                        isStorageRootsMode = isStorageRootsMode,
                                        isFolderLoading = isFolderLoading,
                                        fileRepository = fileRepository,
                                        currentPath = currentPath,
                                        folderSearchQuery = folderSearchQuery,
                                        selectedFolderItemIds = selectedFolderItemIds,
                                        isFolderSelectionMode = isFolderSelectionMode,
                                        folderItems = folderItems,
                                        folderAccessIssue = folderAccessIssue
                                    ),
                                    onMediaFilesOpen = FolderOpenAlternateAction(
                                        item = item,
                                        downloadsViewModel = downloadsViewModel,
                                        scope = this.scope,
                                        isHomeMode = isHomeMode,
                                        isStorageRootsMode = isStorageRootsMode,
                                        isFolderLoading = isFolderLoading,
                                        fileRepository = fileRepository,
                                        currentPath = currentPath,
                                        folderSearchQuery = folderSearchQuery,
                                        selectedFolderItemIds = selectedFolderItemIds,
                                        isFolderSelectionMode = isFolderSelectionMode,
                                        folderItems = folderItems,
                                        folderAccessIssue = folderAccessIssue
                                    ),
                                    onShare = FolderShareAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onRename = FolderRenameAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onSendToPeer = FolderSendToPeerAction(
                                        showSendToPeerDialogForFile = showSendToPeerDialogForFile,
                                        item = item
                                    ),
                                    onNewFolder = NewFolderDialogAction(
                                        newFolderNameInput = newFolderNameInput,
                                        showNewFolderDialog = showNewFolderDialog
                                    ),
                                    isSelectionMode = downloadsUiState.value.isSelectionMode,
                                    isSelected = downloadsUiState.value.selectedFileIds.contains(item.id),
                                    onToggleSelection = FolderToggleSelectionAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    isThumbnailView = false,
                                    onToggleThumbnailView = ToggleThumbnailViewAction(isThumbnailView = isThumbnailView)
                                )
                            } else {
                                // File rows use the same selection source as folders: the
                                // selection mode and selectedFileIds from downloadsUiState,
                                // matched on item.id. Every callback is a new action object bound
                                // to this item, created again on each recomposition of the row.
                                FileCard(
                                    file = item,
                                    onPreview = FileOpenAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onSendToPeer = FileSendToPeerAction(
                                        showSendToPeerDialogForFile = showSendToPeerDialogForFile,
                                        item = item
                                    ),
                                    onShare = FileShareAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onShareViaQr = FileShareViaQrAction(
                                        onShareViaQr = onShareViaQr,
                                        item = item
                                    ),
                                    onOpenDetails = FileInfoAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    isSelectionMode = downloadsUiState.value.isSelectionMode,
                                    isSelected = downloadsUiState.value.selectedFileIds.contains(item.id),
                                    onToggleSelection = FileToggleSelectionAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onRename = FileRenameAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onNewFolder = NewFolderFromFileListAction(
                                        newFolderNameInput = newFolderNameInput,
                                        showNewFolderDialog = showNewFolderDialog
                                    ),
                                    isThumbnailView = false,
                                    onToggleThumbnailView = ToggleThumbnailViewFromFileAction(isThumbnailView = isThumbnailView)
                                )
                            }
    }
}
