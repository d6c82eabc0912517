/*
 * Removes one file through the repository and then refreshes the folder listing, so the state
 * holders passed in show the result. Every state holder goes to loadDir unchanged, and the folder
 * to reload is read from currentPath only after the delete call has returned.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

// Deletes the file, then reloads the folder that is currently shown.
suspend fun deleteFileAndReload(
    fileRepository: FileRepository,
    file: FileItem,
    currentPath: MutableState<String>,
    downloadsViewModel: DownloadsViewModel,
    scope: CoroutineScope,
    isHomeMode: MutableState<Boolean>,
    isStorageRootsMode: MutableState<Boolean>,
    isFolderLoading: MutableState<Boolean>,
    folderSearchQuery: MutableState<String>,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderSelectionMode: MutableState<Boolean>,
    folderItems: MutableState<List<FileItem>>,
    folderAccessIssue: MutableState<FolderAccessIssue?>
) {
    // This runs before the reload so the new listing is built after the file is gone; if
    // deleteFile throws, loadDir is never reached and the shown list stays as it was.
    fileRepository.deleteFile(file.path)
    // The target is currentPath.value as read at this point, so if the shown folder changed during
    // the delete, that newer folder is reloaded rather than the one holding the file.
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
        targetPath = currentPath.value
    )
}
