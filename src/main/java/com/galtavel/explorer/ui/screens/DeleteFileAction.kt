/*
 * Deletes a file item and reloads the open folder, offered both as a callable class and as a
 * factory that returns an equivalent lambda. Each call launches a coroutine in the given scope
 * that deletes by the item's path, then hands the same Compose state holders to loadDir for the
 * current path.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteFileAction(
    private val scope: CoroutineScope,
    private val fileRepository: FileRepository,
    private val file: FileItem,
    private val currentPath: MutableState<String>,
    private val downloadsViewModel: DownloadsViewModel,
    private val isHomeMode: MutableState<Boolean>,
    private val isStorageRootsMode: MutableState<Boolean>,
    private val isFolderLoading: MutableState<Boolean>,
    private val folderSearchQuery: MutableState<String>,
    private val selectedFolderItemIds: MutableState<Set<String>>,
    private val isFolderSelectionMode: MutableState<Boolean>,
    private val folderItems: MutableState<List<FileItem>>,
    private val folderAccessIssue: MutableState<FolderAccessIssue?>
) : () -> Unit {
    override fun invoke() {
        // Invoking returns at once, and the delete and the reload both run inside the launched
        // coroutine.
        scope.launch {
            fileRepository.deleteFile(file.path)
            // loadDir runs only after deleteFile returns. currentPath.value is read at that
            // moment, not when the action was built, so a path change in between is honoured.
            loadDir(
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
                currentPath.value
            )
        }
    }
}

/** Delete a file item, then refresh folder. */
internal fun deleteFileAction(
    scope: CoroutineScope,
    fileRepository: FileRepository,
    file: FileItem,
    currentPath: MutableState<String>,
    downloadsViewModel: DownloadsViewModel,
    isHomeMode: MutableState<Boolean>,
    isStorageRootsMode: MutableState<Boolean>,
    isFolderLoading: MutableState<Boolean>,
    folderSearchQuery: MutableState<String>,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderSelectionMode: MutableState<Boolean>,
    folderItems: MutableState<List<FileItem>>,
    folderAccessIssue: MutableState<FolderAccessIssue?>
): () -> Unit {
    // Same order as the class: delete first, then reload the path that is current when the reload
    // starts.
    return { scope.launch { fileRepository.deleteFile(file.path)
        loadDir(downloadsViewModel, scope, isHomeMode, isStorageRootsMode, isFolderLoading,
            fileRepository, currentPath, folderSearchQuery, selectedFolderItemIds,
            isFolderSelectionMode, folderItems, folderAccessIssue, currentPath.value) } }
}
