package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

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
    // Nothing loads until the returned lambda is invoked. file.path is read at that moment and
    // becomes the new target path, passed to loadDir with every piece of screen state it may
    // update.
    return { loadDir(downloadsViewModel, scope, isHomeMode, isStorageRootsMode, isFolderLoading,
        fileRepository, currentPath, folderSearchQuery, selectedFolderItemIds,
        isFolderSelectionMode, folderItems, folderAccessIssue, file.path) }
}
