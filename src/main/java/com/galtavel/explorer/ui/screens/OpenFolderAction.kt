/*
 * Turns a folder item into a no-argument callback that navigates into it by loading its path with
 * loadDir. There are two ways to get such a callback: the private class below, or
 * openFolderAction, which returns a lambda capturing the same values. In both, the file's path
 * becomes the target folder, and the shared state holders are passed to loadDir, which updates the
 * listing. No coroutine is launched here, because loadDir is callable from a non-suspending
 * function.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Being private, this class is usable only within this file.
 */
private class OpenFolderAction(
    private val file: FileItem,
    private val downloadsViewModel: DownloadsViewModel,
    private val scope: CoroutineScope,
    private val isHomeMode: MutableState<Boolean>,
    private val isStorageRootsMode: MutableState<Boolean>,
    private val isFolderLoading: MutableState<Boolean>,
    private val fileRepository: FileRepository,
    private val currentPath: MutableState<String>,
    private val folderSearchQuery: MutableState<String>,
    private val selectedFolderItemIds: MutableState<Set<String>>,
    private val isFolderSelectionMode: MutableState<Boolean>,
    private val folderItems: MutableState<List<FileItem>>,
    private val folderAccessIssue: MutableState<FolderAccessIssue?>
) : () -> Unit {
    override fun invoke() {
        // The target is file.path rather than currentPath.value, so the listing moves into the
        // chosen item instead of refreshing the current folder.
        loadDir(
            downloadsViewModel = downloadsViewModel,
            scope = scope,
            isHomeMode = isHomeMode,
            isStorageRootsMode = isStorageRootsMode,
            isFolderLoading = isFolderLoading,
            fileRepository = fileRepository,
            currentPath = currentPath,
            folderSearchQuery = folderSearchQuery,
            selectedFolderItemIds = selectedFolderItemIds,
            isFolderSelectionMode = isFolderSelectionMode,
            folderItems = folderItems,
            folderAccessIssue = folderAccessIssue,
            targetPath = file.path
        )
    }
}

/**
 * Open a folder item by loading its path.
 */
internal fun openFolderAction(
    file: FileItem,
    downloadsViewModel: DownloadsViewModel,
    scope: CoroutineScope,
    isHomeMode: MutableState<Boolean>,
    isStorageRootsMode: MutableState<Boolean>,
    isFolderLoading: MutableState<Boolean>,
    fileRepository: FileRepository,
    currentPath: MutableState<String>,
    folderSearchQuery: MutableState<String>,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderSelectionMode: MutableState<Boolean>,
    folderItems: MutableState<List<FileItem>>,
    folderAccessIssue: MutableState<FolderAccessIssue?>
): () -> Unit {
    // These arguments are positional, so they must stay in loadDir's parameter order, which
    // matches the named call in OpenFolderAction.invoke. Swapping two MutableState<Boolean> values
    // here would still compile but would wire the wrong flags.
    return { loadDir(downloadsViewModel, scope, isHomeMode, isStorageRootsMode, isFolderLoading,
        fileRepository, currentPath, folderSearchQuery, selectedFolderItemIds,
        isFolderSelectionMode, folderItems, folderAccessIssue, file.path) }
}
