/*
 * Builds the rename callback for a file: it renames the file and then reloads the folder on
 * screen, passing the screen's shared Compose state holders through to loadDir so the listing,
 * loading flag, search, selection and access issue update.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Rename a file, then refresh folder. */
internal fun renameFileAction(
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
): (String) -> Unit {
    // Each call launches a new coroutine in scope, and within it loadDir starts only after
    // renameFile returns.
    return { newName -> scope.launch { fileRepository.renameFile(file.path, newName)
        // currentPath.value is read when the reload runs, not when the callback was built, so the
        // folder shown at that moment is reloaded.
        loadDir(downloadsViewModel, scope, isHomeMode, isStorageRootsMode, isFolderLoading,
            fileRepository, currentPath, folderSearchQuery, selectedFolderItemIds,
            isFolderSelectionMode, folderItems, folderAccessIssue, currentPath.value) } }
}
