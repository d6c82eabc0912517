/*
 * Deletes one captured item and then reloads the folder list. The class is itself a no-argument
 * function, so it can be passed straight to a click or menu slot. Each call launches one coroutine
 * in the given scope that first asks the repository to delete the item's path, then passes every
 * captured piece of screen state to loadDir.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FolderDeleteAction(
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
        // currentPath.value is read when the reload runs, not when invoke is called, so a path
        // change in between reloads the newer folder.
        scope.launch {
            // The reload starts only after this call returns; if it throws, the coroutine ends and
            // the list is not refreshed.
            fileRepository.deleteFile(file.path)
            // Reload the current folder so the list reflects the deletion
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
                path = currentPath.value
            )
        }
    }
}
