/*
 * Renames one file through the repository, then reloads the directory held in currentPath by
 * passing the browser's shared states to loadDir.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * This is a suspend function, so it must run inside a coroutine, as FolderBrowserRenameAction
 * does.
 */
suspend fun renameFolderItemAndReload(
    fileRepository: FileRepository,
    file: FileItem,
    newName: String,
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
    folderAccessIssue: MutableState<FolderAccessIssue>,
) {
    // If renameFile throws, the exception propagates and the reload below is skipped.
    fileRepository.renameFile(file.path, newName)
    // The path is read here, after the rename.
    loadDir(
        downloadsViewModel, scope, isHomeMode, isStorageRootsMode, isFolderLoading,
        fileRepository, currentPath, folderSearchQuery, selectedFolderItemIds,
        isFolderSelectionMode, folderItems, folderAccessIssue, readCurrentPath(currentPath)
    )
}
