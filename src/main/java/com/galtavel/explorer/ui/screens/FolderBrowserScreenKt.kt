/*
 * Runs a file browser with two modes. In search mode the list comes from DownloadsViewModel; in
 * folder browsing it comes from FileRepository. All screen state lives in MutableState holders
 * that the caller passes in. loadStorageRoots and loadDir each reset the mode flags, query and
 * selection together, so every new location starts with an empty query and selection. loadDir
 * lists a folder in a coroutine and records it in the single file-level folderLoadJob. A later
 * loadDir or loadStorageRoots cancels that job first, so only the newest of those requests writes
 * its result. The two content builders fill a lazy grid or a time-grouped lazy list with cards,
 * and each card routes its clicks by reading the search flag when the click happens.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.QuickJumpViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * These accessors only read or write the holder's value. Callers pass the holder rather than a
 * snapshot of the value, so lambdas built here see the value current when they run.
 */
fun isSearchMode(state: MutableState<Boolean>): Boolean = state.value

private fun setSearchMode(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isRootListShown(state: MutableState<Boolean>): Boolean = state.value

private fun setRootListShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getCurrentPath(state: MutableState<String>): String = state.value

fun getCurrentItems(state: MutableState<List<FileItem>>): List<FileItem> = state.value

private fun getAccessIssue(state: MutableState<FolderAccessIssue?>): FolderAccessIssue? = state.value

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value

fun setDialogOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSearchQuery(state: MutableState<String>): String = state.value

fun isSelectionActive(state: MutableState<Boolean>): Boolean = state.value

fun setSelectionActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getSelectedPaths(state: MutableState<Set<String>>): Set<String> = state.value

private fun isMenuOpen(state: MutableState<Boolean>): Boolean = state.value

fun setMenuOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getPendingPath(state: MutableState<String>): String = state.value

fun isPickerOpen(state: MutableState<Boolean>): Boolean = state.value

fun setPickerOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSheetOpen(state: MutableState<Boolean>): Boolean = state.value

fun setSheetOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isConfirmOpen(state: MutableState<Boolean>): Boolean = state.value

fun setConfirmOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCreateOpen(state: MutableState<Boolean>): Boolean = state.value

fun setCreateOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isHintVisible(state: MutableState<Boolean>): Boolean = state.value

fun setHintVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFocusedItem(state: MutableState<FileItem?>): FileItem? = state.value

/** The folder listing in flight; a newer folder or the roots cancel it. */
private var folderLoadJob: Job? = null

/**
 * Switches the screen to the storage-root list in one synchronous step and leaves no load pending.
 * currentPath is not touched, so it keeps the last folder that was opened.
 */
fun loadStorageRoots(
    vm: DownloadsViewModel,
    repository: FileRepository,
    searchMode: MutableState<Boolean>,
    isRootListShown: MutableState<Boolean>,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    selectionActive: MutableState<Boolean>,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    currentItems: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>
) {
    // Cancelling first stops an unfinished loadDir from later overwriting the root list with a
    // folder's items.
    folderLoadJob?.cancel()
    setSearchMode(searchMode, false)
    setRootListShown(isRootListShown, true)
    // Both selections are cleared: the view model's with exitSelectionMode, and the folder-level
    // selection with the two state writes below.
    vm.exitSelectionMode()
    setSearchQuery(currentSearchQuery, "")
    setSelectedPaths(selectedPaths, emptySet())
    setSelectionActive(selectionActive, false)
    setAccessIssue(currentAccessIssue, null)
    // Roots are fetched on the calling thread, so loading can be cleared right away without a
    // coroutine.
    setItems(currentItems, repository.getRootDirectories())
    setLoading(isLoading, false)
}

/**
 * Opens a folder: the mode flags and the loading flag change immediately, and the listing arrives
 * later from a coroutine in scope.
 */
fun loadDir(
    vm: DownloadsViewModel,
    scope: CoroutineScope,
    searchMode: MutableState<Boolean>,
    isRootListShown: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    repository: FileRepository,
    currentPath: MutableState<String>,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    selectionActive: MutableState<Boolean>,
    currentItems: MutableState<List<FileItem>>,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    path: String
) {
    // These flags are set before the launch, so the UI leaves search or the root list and shows
    // loading at once, even before the folder is listed.
    setSearchMode(searchMode, false)
    setRootListShown(isRootListShown, false)
    vm.exitSelectionMode()
    setLoading(isLoading, true)
    // This must happen before folderLoadJob is reassigned. Otherwise the previous job stays
    // uncancelled and untracked, and its result could land after this one.
    folderLoadJob?.cancel()
    folderLoadJob = scope.launch {
        // The result carries both the items and an issue, and the two are stored side by side. An
        // unreadable folder can therefore show its issue together with whatever items came back.
        val result = repository.listDirectorySafe(path)
        // A cancelled load leaves path, items and loading to the load that replaced it.
        if (!isActive) return@launch
        // The path is written only after the listing returns. Until then getCurrentPath still
        // gives the previous folder, and navigateUp during a load works from that folder.
        setPath(currentPath, path)
        setSearchQuery(currentSearchQuery, "")
        setSelectedPaths(selectedPaths, emptySet())
        setSelectionActive(selectionActive, false)
        setAccessIssue(currentAccessIssue, result.issue)
        setItems(currentItems, result.items)
        setLoading(isLoading, false)
    }
}

/**
 * Handles a back step. Search mode and the root list both lead to the roots, and inside a folder
 * it moves to the parent.
 */
fun navigateUp(
    searchMode: MutableState<Boolean>,
    vm: DownloadsViewModel,
    repository: FileRepository,
    isRootListShown: MutableState<Boolean>,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    selectionActive: MutableState<Boolean>,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    currentItems: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>,
    currentPath: MutableState<String>,
    scope: CoroutineScope
) {
    when {
        // Leaving search goes to the roots, not back to the last folder.
        isSearchMode(searchMode) -> loadStorageRoots(
            vm = vm,
            repository = repository,
            searchMode = searchMode,
            isRootListShown = isRootListShown,
            currentSearchQuery = currentSearchQuery,
            selectedPaths = selectedPaths,
            selectionActive = selectionActive,
            currentAccessIssue = currentAccessIssue,
            currentItems = currentItems,
            isLoading = isLoading
        )
        // Already at the roots: the root list is simply rebuilt and no path is read.
        isRootListShown(isRootListShown) -> loadStorageRoots(
            vm = vm,
            repository = repository,
            searchMode = searchMode,
            isRootListShown = isRootListShown,
            currentSearchQuery = currentSearchQuery,
            selectedPaths = selectedPaths,
            selectionActive = selectionActive,
            currentAccessIssue = currentAccessIssue,
            currentItems = currentItems,
            isLoading = isLoading
        )
        else -> {
            // For example, "/storage/emulated/0/Download" gives parent "/storage/emulated/0". For
            // "/" the parent is null, so the else branch shows the roots.
            val parent = File(getCurrentPath(currentPath)).parent
            val parentDir = parent?.let(::File)
            // Fall back to the storage roots when the parent is missing or can't be listed
            if (parent != null && parentDir != null && parentDir.canRead() && parentDir.listFiles() != null) {
                // The parent has just been listed once as a test, and loadDir lists it again
                // inside its coroutine.
                loadDir(
                    vm = vm,
                    scope = scope,
                    searchMode = searchMode,
                    isRootListShown = isRootListShown,
                    isLoading = isLoading,
                    repository = repository,
                    currentPath = currentPath,
                    currentSearchQuery = currentSearchQuery,
                    selectedPaths = selectedPaths,
                    selectionActive = selectionActive,
                    currentItems = currentItems,
                    currentAccessIssue = currentAccessIssue,
                    path = parent
                )
            } else {
                loadStorageRoots(
                    vm = vm,
                    repository = repository,
                    searchMode = searchMode,
                    isRootListShown = isRootListShown,
                    currentSearchQuery = currentSearchQuery,
                    selectedPaths = selectedPaths,
                    selectionActive = selectionActive,
                    currentAccessIssue = currentAccessIssue,
                    currentItems = currentItems,
                    isLoading = isLoading
                )
            }
        }
    }
}

/**
 * Enters search mode and asks both view models to reload. It clears the folder selection but not
 * the query, and it neither cancels folderLoadJob nor changes currentItems.
 */
fun goHome(
    vm: DownloadsViewModel,
    quickJumpVm: QuickJumpViewModel,
    searchMode: MutableState<Boolean>,
    isRootListShown: MutableState<Boolean>,
    selectionActive: MutableState<Boolean>,
    selectedPaths: MutableState<Set<String>>
) {
    // searchMode and isRootListShown are set as a pair, so the content builders never see both
    // flags true from this call.
    setSearchMode(searchMode, true)
    setRootListShown(isRootListShown, false)
    setSelectionActive(selectionActive, false)
    setSelectedPaths(selectedPaths, emptySet())
    vm.refresh()
    quickJumpVm.refresh()
}

/**
 * Adds the path to the folder selection if absent and removes it if present. For example, toggling
 * "/a" on an empty set gives {"/a"} and sets active to true; toggling "/a" again gives {} but
 * active stays true.
 */
fun toggleSelectFolderItem(
    selectedPaths: MutableState<Set<String>>,
    selectionActive: MutableState<Boolean>,
    path: String
) {
    // A new set is built rather than the held one being changed, so the holder receives a distinct
    // value to compare and can notify readers.
    val updated = getSelectedPaths(selectedPaths).toMutableSet().apply {
        if (!contains(path)) add(path) else remove(path)
    }
    setSelectedPaths(selectedPaths, updated)
    // Once active, selection mode stays on even when the set becomes empty
    setSelectionActive(selectionActive, updated.isNotEmpty() || isSelectionActive(selectionActive))
}

/**
 * Sends typed text to the view model in search mode. In folder browsing it only stores the text in
 * currentSearchQuery for local filtering.
 */
private fun searchQueryChanged(
    vm: DownloadsViewModel,
    searchMode: MutableState<Boolean>,
    currentSearchQuery: MutableState<String>,
    query: String
) {
    if (isSearchMode(searchMode)) {
        vm.onSearchQueryChanged(query)
    } else {
        setSearchQuery(currentSearchQuery, query)
    }
}

/**
 * Unlike navigateUp, this never opens the parent folder. Outside search mode it only shows the
 * hint and leaves path and items unchanged.
 */
private fun onNavigateUpClick(
    searchMode: MutableState<Boolean>,
    vm: DownloadsViewModel,
    repository: FileRepository,
    isRootListShown: MutableState<Boolean>,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    selectionActive: MutableState<Boolean>,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    currentItems: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>,
    isHintVisible: MutableState<Boolean>
) {
    if (isSearchMode(searchMode)) {
        loadStorageRoots(
            vm = vm,
            repository = repository,
            searchMode = searchMode,
            isRootListShown = isRootListShown,
            currentSearchQuery = currentSearchQuery,
            selectedPaths = selectedPaths,
            selectionActive = selectionActive,
            currentAccessIssue = currentAccessIssue,
            currentItems = currentItems,
            isLoading = isLoading
        )
    } else {
        setHintVisible(isHintVisible, true)
    }
}

/**
 * Delegates to loadStorageRoots with its arguments unchanged.
 */
private fun loadRootsFromMenu(
    vm: DownloadsViewModel,
    repository: FileRepository,
    searchMode: MutableState<Boolean>,
    isRootListShown: MutableState<Boolean>,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    selectionActive: MutableState<Boolean>,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    currentItems: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>
) {
    loadStorageRoots(
        vm = vm,
        repository = repository,
        searchMode = searchMode,
        isRootListShown = isRootListShown,
        currentSearchQuery = currentSearchQuery,
        selectedPaths = selectedPaths,
        selectionActive = selectionActive,
        currentAccessIssue = currentAccessIssue,
        currentItems = currentItems,
        isLoading = isLoading
    )
}

/**
 * Same delegation as loadRootsFromMenu; the two differ only in name.
 */
private fun loadRootsFromFab(
    vm: DownloadsViewModel,
    repository: FileRepository,
    searchMode: MutableState<Boolean>,
    isRootListShown: MutableState<Boolean>,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    selectionActive: MutableState<Boolean>,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    currentItems: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>
) {
    loadStorageRoots(
        vm = vm,
        repository = repository,
        searchMode = searchMode,
        isRootListShown = isRootListShown,
        currentSearchQuery = currentSearchQuery,
        selectedPaths = selectedPaths,
        selectionActive = selectionActive,
        currentAccessIssue = currentAccessIssue,
        currentItems = currentItems,
        isLoading = isLoading
    )
}

/**
 * Adds one compact card per item of downloadsState.filteredItems to a lazy grid. Every callback
 * checks searchMode when it fires, so a card keeps working correctly after the mode changes.
 */
private fun flatGridContent(
    downloadsState: State<DownloadsUiState>,
    searchMode: MutableState<Boolean>,
    isRootListShown: MutableState<Boolean>,
    vm: DownloadsViewModel,
    scope: CoroutineScope,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    repository: FileRepository,
    selectionActive: MutableState<Boolean>,
    onItemClickPlain: (FileItem) -> Unit,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    currentItems: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>,
    currentPath: MutableState<String>,
    isDialogOpen: MutableState<Boolean>,
    isMenuOpen: MutableState<Boolean>,
    isPickerOpen: MutableState<Boolean>,
    isHintVisible: MutableState<Boolean>,
    grid: LazyGridScope
) {
    // The key is the item id. Compose requires keys to be unique within the grid, so two items
    // with the same id fail at layout.
    grid.items(
        items = downloadsState.value.filteredItems,
        key = { it.id }
    ) { item ->
        FileItemCard(
            item = item,
            isSearchMode = isSearchMode(searchMode),
            isRootListShown = isRootListShown(isRootListShown),
            onNavigateToDir = { path ->
                if (isSearchMode(searchMode)) {
                    // In search mode a directory tap goes to the view model as a file click and
                    // does not open the folder here.
                    vm.onFileClick(File(path))
                } else {
                    // Otherwise the folder opens in place. loadDir also turns search mode off, so
                    // later cards follow the folder-browsing branches.
                    loadDir(
                        vm = vm,
                        scope = scope,
                        searchMode = searchMode,
                        isRootListShown = isRootListShown,
                        isLoading = isLoading,
                        repository = repository,
                        currentPath = currentPath,
                        currentSearchQuery = currentSearchQuery,
                        selectedPaths = selectedPaths,
                        selectionActive = selectionActive,
                        currentItems = currentItems,
                        currentAccessIssue = currentAccessIssue,
                        path = path
                    )
                }
            },
            selectionActive = isSelectionActive(selectionActive),
            selectedPaths = getSelectedPaths(selectedPaths),
            onToggleSelectPath = { path ->
                if (isSearchMode(searchMode)) vm.toggleSelection(path) else toggleSelectFolderItem(selectedPaths, selectionActive, path)
            },
            currentPath = getCurrentPath(currentPath),
            selectedItemsCount = if (isSearchMode(searchMode)) downloadsState.value.selectedGroups.size else getSelectedPaths(selectedPaths).size,
            onFileActivate = { itm ->
                if (isSearchMode(searchMode)) onFileItemClick(itm, vm) else onItemClickPlain(itm)
            },
            isCompactDensity = true
        )
    }
}

/**
 * Builds a lazy list with a header for each time bucket, followed by that bucket's cards at normal
 * density. The click routing is the same as in flatGridContent.
 */
private fun groupedListContent(
    downloadsState: State<DownloadsUiState>,
    searchMode: MutableState<Boolean>,
    isRootListShown: MutableState<Boolean>,
    vm: DownloadsViewModel,
    scope: CoroutineScope,
    currentSearchQuery: MutableState<String>,
    selectedPaths: MutableState<Set<String>>,
    repository: FileRepository,
    selectionActive: MutableState<Boolean>,
    onItemClickPlain: (FileItem) -> Unit,
    currentAccessIssue: MutableState<FolderAccessIssue?>,
    currentItems: MutableState<List<FileItem>>,
    isLoading: MutableState<Boolean>,
    currentPath: MutableState<String>,
    isDialogOpen: MutableState<Boolean>,
    isMenuOpen: MutableState<Boolean>,
    isPickerOpen: MutableState<Boolean>,
    isHintVisible: MutableState<Boolean>,
    column: LazyListScope
) {
    // Buckets appear in the iteration order of groupedByTime, and each header is followed directly
    // by its own files.
    downloadsState.value.groupedByTime.forEach { (bucket, filesInBucket) ->
        column.item(key = "header_${bucket.name}") {
            // The header gets the whole bucket list, so it can describe the group as well as name
            // it.
            TimeGroupHeader(true, bucket, filesInBucket)
        }
        // Headers are keyed "header_" plus the bucket name and cards by id. All of these keys
        // share one list, so an id must not repeat across buckets or equal a header key.
        column.items(
            items = filesInBucket,
            key = { it.id }
        ) { item ->
            FileItemCard(
                item = item,
                isSearchMode = isSearchMode(searchMode),
                isRootListShown = isRootListShown(isRootListShown),
                onNavigateToDir = { path ->
                    if (isSearchMode(searchMode)) {
                        // A directory tap in search mode is passed to the view model as a file
                        // click, as in the grid.
                        vm.onFileClick(File(path))
                    } else {
                        // Opening the folder here also clears the query and selection, once the
                        // listing returns.
                        loadDir(
                            vm = vm,
                            scope = scope,
                            searchMode = searchMode,
                            isRootListShown = isRootListShown,
                            isLoading = isLoading,
                            repository = repository,
                            currentPath = currentPath,
                            currentSearchQuery = currentSearchQuery,
                            selectedPaths = selectedPaths,
                            selectionActive = selectionActive,
                            currentItems = currentItems,
                            currentAccessIssue = currentAccessIssue,
                            path = path
                        )
                    }
                },
                selectionActive = isSelectionActive(selectionActive),
                selectedPaths = getSelectedPaths(selectedPaths),
                onToggleSelectPath = { path ->
                    if (isSearchMode(searchMode)) {
                        // Search-mode selection is held by the view model, separately from
                        // selectedPaths.
                        vm.toggleSelection(path)
                    } else {
                        // Folder-mode selection uses the local set; once it is active it stays
                        // active after the last item is deselected.
                        toggleSelectFolderItem(selectedPaths, selectionActive, path)
                    }
                },
                currentPath = getCurrentPath(currentPath),
                selectedItemsCount = if (isSearchMode(searchMode)) {
                    // In search mode the count shown is the number of selected groups from the
                    // view model.
                    downloadsState.value.selectedGroups.size
                } else {
                    // In folder mode the count is the size of the local path set.
                    getSelectedPaths(selectedPaths).size
                },
                onFileActivate = { itm ->
                    if (isSearchMode(searchMode)) onFileItemClick(itm, vm) else onItemClickPlain(itm)
                },
                isCompactDensity = false
            )
        }
    }
    // A final unkeyed item that adds 100dp of empty space after the last group.
    column.item {
        Spacer(Modifier.height(100.dp))
    }
}
