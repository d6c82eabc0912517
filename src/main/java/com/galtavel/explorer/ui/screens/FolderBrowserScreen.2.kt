/*
 * Helpers for the folder browser screen: a reload step, the builders that emit file cells into a
 * lazy grid or list, one-line accessors that read or write single state holders, and the move
 * dialog's confirm action. All of them work on `MutableState` holders that the screen creates and
 * passes in, so any write here recomposes whatever reads that holder. In the grid and list
 * builders, a tap toggles the item in `selectedIds` while selection mode is on and opens the file
 * otherwise. `confirmMove` either hands the move to the view model or moves the files itself on
 * the IO dispatcher, then clears the selection and reloads the listing.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.SyncUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Lambda bodies and state accessors used by FolderBrowserScreen.

// Reloads the folder that is currently shown.
private fun reloadCurrentFolder(
    currentPath: MutableState<String>,
    viewModel: DownloadsViewModel,
    scope: CoroutineScope,
    fileList: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>,
    accessIssue: MutableState<FolderAccessIssue>,
    repository: FileRepository,
    navStack: MutableState<List<String>>,
    selectedItem: MutableState<FileItem?>,
    isSelectionMode: MutableState<Boolean>,
    selectedIds: MutableState<Set<String>>,
    qrPath: MutableState<String?>,
) {
    // The path to load is read from `currentPath.value` at call time, and the same holders are
    // passed through so that the loader can update the list, the loading flag and the selection.
    folderBrowserScreenLoadDir(
        viewModel,
        scope,
        fileList,
        isLoading,
        accessIssue,
        repository,
        currentPath,
        navStack,
        selectedItem,
        isSelectionMode,
        selectedIds,
        qrPath,
        currentPath.value
    )
}

private fun fileGridItems(
    filteredList: List<FileItem>,
    isSelectionMode: MutableState<Boolean>,
    selectedIds: MutableState<Set<String>>,
    viewModel: DownloadsViewModel,
    scope: CoroutineScope,
    fileList: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>,
    repository: FileRepository,
    accessIssue: MutableState<FolderAccessIssue>,
    onOpenFile: (FileItem) -> Unit,
    currentPath: MutableState<String>,
    navStack: MutableState<List<String>>,
    selectedItem: MutableState<FileItem?>,
    showProperties: MutableState<Boolean>,
    renameTarget: MutableState<FileItem?>,
    showRenameDialog: MutableState<Boolean>,
    previewSheetFile: MutableState<FileItem?>,
    qrFilePath: MutableState<String?>,
    gridScope: LazyGridScope,
) {
    // Each cell is keyed by `id`, so a cell keeps its state when the filtered list is reordered;
    // Compose requires keys to be unique, so two items with the same id in `filteredList` would
    // fail.
    gridScope.items(filteredList, key = { it.id }) { item ->
        FileGridItem(
            file = item,
            isSelected = item.id in selectedIds.value,
            onClick = {
                if (isSelectionMode.value) {
                    // Toggles membership by assigning a new immutable set, and that assignment is
                    // what notifies readers; for example `{"a"}` becomes `{}` after tapping "a",
                    // or `{"a","b"}` after tapping "b".
                    selectedIds.value =
                        if (item.id in selectedIds.value) selectedIds.value - item.id else selectedIds.value + item.id
                } else {
                    // Outside selection mode a tap opens the file and leaves `selectedIds`
                    // unchanged.
                    onOpenFile(item)
                }
            },
        )
    }
}

/**
 * Builds the same cells and tap rules as `fileGridItems`, but for a vertical list, and it appends
 * one trailing spacer item.
 */
private fun fileListItems(
    filteredList: List<FileItem>,
    isSelectionMode: MutableState<Boolean>,
    selectedIds: MutableState<Set<String>>,
    viewModel: DownloadsViewModel,
    scope: CoroutineScope,
    fileList: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>,
    repository: FileRepository,
    accessIssue: MutableState<FolderAccessIssue>,
    onOpenFile: (FileItem) -> Unit,
    currentPath: MutableState<String>,
    navStack: MutableState<List<String>>,
    selectedItem: MutableState<FileItem?>,
    showProperties: MutableState<Boolean>,
    renameTarget: MutableState<FileItem?>,
    showRenameDialog: MutableState<Boolean>,
    previewSheetFile: MutableState<FileItem?>,
    qrFilePath: MutableState<String?>,
    listScope: LazyListScope,
) {
    // Keyed by `id` for the same reason as the grid, so ids must be unique within `filteredList`.
    listScope.items(filteredList, key = { it.id }) { item ->
        FileListItem(
            file = item,
            isSelected = item.id in selectedIds.value,
            onClick = {
                if (isSelectionMode.value) {
                    selectedIds.value =
                        if (item.id in selectedIds.value) selectedIds.value - item.id else selectedIds.value + item.id
                } else {
                    onOpenFile(item)
                }
            },
        )
    }
    // Space after the last row
    listScope.item {
        // The spacer takes the navigation bar inset as its height, so the last row can scroll
        // clear of the system bar.
        Spacer(Modifier.navigationBarsPadding())
    }
}

/**
 * Each setter below only assigns `value` on the holder it receives, so it takes effect only when
 * the caller passes the same instance the screen reads.
 */
fun folderBrowserScreenLambda12(state: MutableState<String>, s: String) {
    state.value = s
}
fun folderBrowserScreenLambda15(state: MutableState<List<FileItem>>, list: List<FileItem>) {
    state.value = list
}
fun folderBrowserScreenLambda18(state: MutableState<FolderAccessIssue>, issue: FolderAccessIssue) {
    state.value = issue
}
fun folderBrowserScreenLambda29(state: MutableState<String>, s: String) {
    state.value = s
}
fun folderBrowserScreenLambda35(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}
fun folderBrowserScreenLambda41(state: MutableState<String>, s: String) {
    state.value = s
}
fun folderBrowserScreenLambda59(state: MutableState<FileItem?>, item: FileItem?) {
    state.value = item
}
/**
 * Each getter below returns the holder's current `value`, and a read inside composition subscribes
 * the caller to later changes.
 */
fun folderBrowserScreenLambda0(state: State<DownloadsUiState>): DownloadsUiState {
    return state.value
}
fun folderBrowserScreenLambda215Lambda199(state: State<SyncUiState>): SyncUiState {
    return state.value
}
fun folderBrowserScreenLambda215Lambda201(state: MutableState<String>): String {
    return state.value
}
fun folderBrowserScreenLambda215Lambda202(state: MutableState<String>, s: String) {
    state.value = s
}
fun folderBrowserScreenLambda215Lambda204(state: MutableState<Set<String>>): Set<String> {
    return state.value
}
fun folderBrowserScreenLambda215Lambda205(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}
fun folderBrowserScreenLambda215Lambda207(state: MutableState<Boolean>): Boolean {
    return state.value
}
fun folderBrowserScreenLambda215Lambda208(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}
fun folderBrowserScreenLambda220(state: State<SyncUiState>): SyncUiState {
    return state.value
}
fun folderBrowserScreenLambda223(state: MutableState<String>, s: String) {
    state.value = s
}
fun folderBrowserScreenLambda222(state: MutableState<String>): String {
    return state.value
}
fun folderBrowserScreenLambda226(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}
fun folderBrowserScreenLambda225(state: MutableState<Set<String>>): Set<String> {
    return state.value
}
fun folderBrowserScreenLambda228(state: MutableState<Boolean>): Boolean {
    return state.value
}
fun folderBrowserScreenLambda229(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

// Confirm action of the move dialog.
private fun confirmMove(
    viewModel: DownloadsViewModel,
    scope: CoroutineScope,
    showMoveDialog: MutableState<Boolean>,
    useViewModelSelection: MutableState<Boolean>,
    fileList: MutableState<List<FileItem>>,
    selectedIds: MutableState<Set<String>>,
    repository: FileRepository,
    navStack: MutableState<List<String>>,
    navHistory: MutableState<List<String>>,
    currentPath: MutableState<String>,
    isLoading: MutableState<Boolean>,
    accessIssue: MutableState<FolderAccessIssue>,
    statusMessage: MutableState<String?>,
    destinationPath: String,
) {
    // The dialog closes before any work starts, on both branches.
    showMoveDialog.value = false
    // When this flag is set, the move acts on the view model's own selection rather than on
    // `selectedIds`.
    if (useViewModelSelection.value) {
        viewModel.moveSelectedFiles(destinationPath)
    } else {
        // Protected files are never moved.
        val sourcePaths = fileList.value.filter { it.id in selectedIds.value && !it.isProtected }.map { it.path }
        // If nothing selected is movable, `sourcePaths` is empty but the move call and the reload
        // still run, and the coroutine stops if `scope` is cancelled.
        scope.launch {
            withContext(Dispatchers.IO) {
                // The move runs on the IO dispatcher, and the lines after it run only once it
                // returns.
                repository.moveFiles(sourcePaths, destinationPath)
            }
            // The selection is cleared back on the scope's dispatcher, and only after the move has
            // finished.
            selectedIds.value = emptySet()
            // The listing is reloaded from `currentPath.value` as it is at this moment, which may
            // be a different folder if the user navigated while the move was running.
            fileList.value = withContext(Dispatchers.IO) {
                repository.getFilesInDirectory(currentPath.value)
            }
        }
    }
}
