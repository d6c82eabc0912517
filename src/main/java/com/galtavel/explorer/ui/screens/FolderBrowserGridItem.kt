/*
 * Renders one grid cell by branching on whether the item is a directory. It builds remembered
 * callbacks and passes them to FolderCard or FileCard. Navigation, move and menu callbacks hand
 * the item and the caller's shared MutableState holders to mode-aware helpers (openFolderForMode,
 * moveFolderForMode and the like), so their writes land in the screen's own state. The selection
 * toggles keep selectedFolderItemIds and isFolderSelectionMode in step with each other.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.ui.components.FileCard
import com.galtavel.explorer.ui.components.FolderCard
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one cell of the folder browser grid: a folder card for directories,
 * a file card for everything else.
 */
@Composable
internal fun FolderBrowserGridItem(
    item: FileItem,
    isHomeMode: MutableState<Boolean>,
    isStorageRootsMode: MutableState<Boolean>,
    downloadsViewModel: DownloadsViewModel,
    scope: CoroutineScope,
    currentPath: MutableState<String>,
    folderSearchQuery: MutableState<String>,
    fileRepository: FileRepository,
    isThumbnailView: MutableState<Boolean>,
    onShareViaQr: (FileItem) -> Unit,
    isFolderLoading: MutableState<Boolean>,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderSelectionMode: MutableState<Boolean>,
    folderItems: MutableState<List<FileItem>>,
    folderAccessIssue: MutableState<String>,
    showSendToPeerDialogForFile: MutableState<FileItem?>,
    newFolderNameInput: MutableState<String>,
    showNewFolderDialog: MutableState<Boolean>,
) {
    // Directories get open, open-in-new-window and move actions. Every other item gets open, send,
    // QR share and remove actions instead.
    if (item.isDirectory) {
        // The remember keys include item, so a recycled cell that shows a different item gets a
        // fresh lambda and never opens the previous folder. The holders that are not listed as
        // keys are read through .value only when the helper runs, so the callback sees current
        // values at click time.
        val openFolderForItem: () -> Unit = remember(
            isHomeMode, isStorageRootsMode, downloadsViewModel, scope,
            currentPath, folderSearchQuery, fileRepository, item,
        ) {
            {
                openFolderForMode(
                    item, downloadsViewModel, scope, isHomeMode, isStorageRootsMode,
                    isFolderLoading, fileRepository, currentPath, folderSearchQuery,
                    selectedFolderItemIds, isFolderSelectionMode,
                    folderItems, folderAccessIssue,
                )
            }
        }
        // This callback takes the same argument list as openFolderForItem, in the same order. It
        // differs only in the helper it calls.
        val openFolderInNewWindow: () -> Unit = remember(
            isHomeMode, isStorageRootsMode, downloadsViewModel, scope,
            currentPath, folderSearchQuery, fileRepository, item,
        ) {
            {
                openFolderInNewWindowForMode(
                    item, downloadsViewModel, scope, isHomeMode, isStorageRootsMode,
                    isFolderLoading, fileRepository, currentPath, folderSearchQuery,
                    selectedFolderItemIds, isFolderSelectionMode,
                    folderItems, folderAccessIssue,
                )
            }
        }
        // The file branch calls this same helper for moveItem, so a change to its parameters
        // affects both card types.
        val moveFolder: () -> Unit = remember(
            scope, fileRepository, item, isHomeMode, isStorageRootsMode,
            downloadsViewModel, currentPath, folderSearchQuery,
        ) {
            {
                moveFolderForMode(
                    scope, fileRepository, item, currentPath, downloadsViewModel,
                    isHomeMode, isStorageRootsMode, isFolderLoading, folderSearchQuery,
                    selectedFolderItemIds, isFolderSelectionMode,
                    folderItems, folderAccessIssue,
                )
            }
        }
        // The remembered lambda takes the chosen FileAction at call time, so one instance serves
        // every menu entry.
        val menuAction: (FileAction) -> Unit = remember(
            scope, fileRepository, item, isHomeMode, isStorageRootsMode,
            downloadsViewModel, currentPath, folderSearchQuery,
        ) {
            { action: FileAction ->
                handleFolderMenuActionForMode(
                    action, scope, fileRepository, item, currentPath, downloadsViewModel,
                    isHomeMode, isStorageRootsMode, isFolderLoading, folderSearchQuery,
                    selectedFolderItemIds, isFolderSelectionMode,
                    folderItems, folderAccessIssue,
                )
            }
        }
        // Storing the item in this holder is the only step here. Whatever observes
        // showSendToPeerDialogForFile decides what happens next.
        val shareFolder  = remember(item) { { showSendToPeerDialogForFile.value = item } }
        // This callback has no keys, so it is built once per cell. It clears the name input before
        // showing the dialog, so each new-folder dialog opens empty instead of showing the last
        // name typed.
        val newDir       = remember { { newFolderNameInput.value = ""; showNewFolderDialog.value = true } }
        // Both values are read during composition rather than inside a lambda. That way the cell
        // recomposes when selection changes and the card shows its current state.
        val inSelection  = isFolderSelectionMode.value
        val selected     = item.id in selectedFolderItemIds.value
        val toggleSel    = remember(item) {
            {
                // Items with a blank id are skipped, so they can never enter the selection set.
                if (item.id.isNotBlank()) {
                    if (item.id in selectedFolderItemIds.value) {
                        selectedFolderItemIds.value = selectedFolderItemIds.value - item.id
                        // Selection mode stays on only while some id remains. For example,
                        // removing "a" from {a, b} leaves {b} and mode stays true, while removing
                        // "b" from {b} leaves {} and turns mode off.
                        isFolderSelectionMode.value = selectedFolderItemIds.value.isNotEmpty()
                    } else {
                        // Adding any id turns selection mode on. Because the value is a set, a
                        // repeated id cannot be stored twice.
                        selectedFolderItemIds.value = selectedFolderItemIds.value + item.id
                        isFolderSelectionMode.value = true
                    }
                }
            }
        }
        // Every cell flips the same shared flag, so the view mode changes for the whole grid.
        val toggleThumb  = remember(isThumbnailView) { { isThumbnailView.value = !isThumbnailView.value } }
        // All arguments are positional, so their order must match FolderCard's parameter list
        // exactly.
        FolderCard(
            item,
            openFolderForItem,
            openFolderInNewWindow,
            moveFolder,
            menuAction,
            shareFolder,
            newDir,
            inSelection,
            selected,
            toggleSel,
            true,
            toggleThumb,
        )
    } else {
        val inSelection = isFolderSelectionMode.value
        val selected    = item.id in selectedFolderItemIds.value
        // Opening a file skips the mode helpers and goes straight to the repository.
        val openFile: () -> Unit = remember(fileRepository, item) { { fileRepository.openFile(item) } }
        val sendFile    = remember(item) { { showSendToPeerDialogForFile.value = item } }
        val moveItem: () -> Unit = remember(
            scope, fileRepository, item, isHomeMode, isStorageRootsMode,
            downloadsViewModel, currentPath, folderSearchQuery,
        ) {
            {
                // Files reuse the folder move helper, with the same arguments in the same order as
                // moveFolder.
                moveFolderForMode(
                    scope, fileRepository, item, currentPath, downloadsViewModel,
                    isHomeMode, isStorageRootsMode, isFolderLoading, folderSearchQuery,
                    selectedFolderItemIds, isFolderSelectionMode,
                    folderItems, folderAccessIssue,
                )
            }
        }
        // onShareViaQr is a remember key, so the lambda is rebuilt whenever the caller passes a
        // new handler.
        val shareQr     = remember(onShareViaQr, item) { { onShareViaQr(item) } }
        val removeItem: () -> Unit = remember(fileRepository, item) { { fileRepository.removeFromLibrary(item) } }
        // This repeats the folder branch's toggle logic line for line. A change to the selection
        // rules must be made in both places.
        val toggleSel   = remember(item) {
            {
                if (item.id.isNotBlank()) {
                    if (item.id in selectedFolderItemIds.value) {
                        selectedFolderItemIds.value = selectedFolderItemIds.value - item.id
                        isFolderSelectionMode.value = selectedFolderItemIds.value.isNotEmpty()
                    } else {
                        selectedFolderItemIds.value = selectedFolderItemIds.value + item.id
                        isFolderSelectionMode.value = true
                    }
                }
            }
        }
        val menuAction: (FileAction) -> Unit = remember(
            scope, fileRepository, item, isHomeMode, isStorageRootsMode,
            downloadsViewModel, currentPath, folderSearchQuery,
        ) {
            { action: FileAction ->
                handleFolderMenuActionForMode(
                    action, scope, fileRepository, item, currentPath, downloadsViewModel,
                    isHomeMode, isStorageRootsMode, isFolderLoading, folderSearchQuery,
                    selectedFolderItemIds, isFolderSelectionMode,
                    folderItems, folderAccessIssue,
                )
            }
        }

        val newDir    = remember { { newFolderNameInput.value = ""; showNewFolderDialog.value = true } }
        val toggleThumb = remember(isThumbnailView) { { isThumbnailView.value = !isThumbnailView.value } }
        // FileCard's positional order differs from FolderCard's; here, for example, menuAction
        // comes after toggleSel. Reordering must follow FileCard's own signature.
        FileCard(
            item,
            openFile,
            sendFile,
            moveItem,
            shareQr,
            removeItem,
            inSelection,
            selected,
            toggleSel,
            menuAction,
            newDir,
            true,
            toggleThumb,
        )
    }
}
