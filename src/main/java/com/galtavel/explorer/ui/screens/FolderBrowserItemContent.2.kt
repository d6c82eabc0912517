package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.ui.components.FileCard
import com.galtavel.explorer.ui.components.FolderCard
import com.galtavel.explorer.viewmodel.DownloadsViewModel

import kotlinx.coroutines.CoroutineScope

// Content of one row in the folder browser list: a FolderCard for directories, a FileCard otherwise.
class FolderBrowserItemContent(
    private val items: List<FileItem>,
    private val isHomeMode: MutableState<Boolean>,
    private val isStorageRootsMode: MutableState<Boolean>,
    private val downloadsViewModel: DownloadsViewModel,
    private val scope: CoroutineScope,
    private val currentPath: MutableState<String>,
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
) {
    /**
     * Renders the row at index; itemScope is not read here. Each handler below is wrapped in
     * remember, so the card gets the same lambda instance across recompositions until one of that
     * handler's keys changes.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items, so the list's item count
        // must come from this same items list.
        val item = items[index]
        if (item.isDirectory) {
            // Reading these state values during composition makes this row recompose when
            // selection mode or the selected id set changes. Selection is matched by id, so two
            // items sharing an id show the same selected state.
            val folderCardSelectionMode = isFolderSelectionMode.value
            val selectedFolderCard = selectedFolderItemIds.value.contains(item.id)
            // onNewFolder is remembered with no keys, so it is built once per row and keeps the
            // first newFolderNameInput and showNewFolderDialog holders. isSyncedFolderEnabled is
            // always false for both card types.
            FolderCard(
                item = item,
                onClick = remember(
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    scope,
                    currentPath,
                    folderSearchQuery,
                    fileRepository,
                    item,
                ) {
                    // The keys are the state holders themselves, not their current values, so a
                    // new path or query value does not rebuild this handler. Only a different
                    // holder, repository, view model, scope or item does. isFolderLoading and the
                    // selection and list holders are not keys, so the handler keeps the ones it
                    // was first built with.
                    folderOpenAction(
                        item,
                        downloadsViewModel,
                        scope,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        fileRepository,
                        currentPath,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onFallbackClick = remember(
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    scope,
                    currentPath,
                    folderSearchQuery,
                    fileRepository,
                    item,
                ) {
                    // Same keys as onClick, so the normal and fallback open handlers are always
                    // rebuilt together.
                    folderOpenFallbackAction(
                        item,
                        downloadsViewModel,
                        scope,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        fileRepository,
                        currentPath,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onNavigate = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    // onNavigate and onNavigateFromMenu share one key set, so both are rebuilt
                    // together when the item or a shared holder changes.
                    folderNavigateAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onNavigateFromMenu = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    folderNavigateFromMenuAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onSendToPeer = remember(item) { folderSendToPeerAction(item, showSendToPeerDialogForFile) },
                onNewFolder = remember { folderNewFolderAction(newFolderNameInput, showNewFolderDialog) },
                isSelectionMode = folderCardSelectionMode,
                isSelected = selectedFolderCard,
                onToggleSelect = remember(item) {
                    // Keyed only on item, so this handler keeps the selection holders present when
                    // the row was first composed.
                    folderToggleSelectionAction(
                        item,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                    )
                },
                isSyncedFolderEnabled = false,
                onThumbnailToggle = remember(isThumbnailView) { folderThumbnailToggleAction(isThumbnailView) },
            )
        } else {
            // Same selection reads as the folder branch, so file rows also recompose when
            // selection changes.
            val selectionMode = isFolderSelectionMode.value
            val selected = selectedFolderItemIds.value.contains(item.id)
            FileCard(
                file = item,
                onDownload = remember(fileRepository, item) { folderDownloadAction(fileRepository, item) },
                onSendToPeer = remember(item) { folderShowSendToPeerAction(item, showSendToPeerDialogForFile) },
                onOpen = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    // Keyed like the folder navigation handlers. Opening a file is handed the full
                    // navigation and list state, not just the file.
                    folderFileOpenAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onShareViaQr = remember(onShareViaQr, item) { folderShareQrAction(onShareViaQr, item) },
                onDelete = remember(fileRepository, item) { folderDeleteAction(fileRepository, item) },
                isSelectionMode = selectionMode,
                isSelected = selected,
                onToggleSelect = remember(item) {
                    folderFileSelectAction(
                        item,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                    )
                },
                onRename = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    // Rename receives the same state as onOpen and is rebuilt on the same keys.
                    folderFileRenameAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onNewFolder = remember { folderNewFolderAction(newFolderNameInput, showNewFolderDialog) },
                isSyncedFolderEnabled = false,
                onThumbnailToggle = remember(isThumbnailView) { folderThumbnailToggleAction(isThumbnailView) },
            )
        }
    }
}
