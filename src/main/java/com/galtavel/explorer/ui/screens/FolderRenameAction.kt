/*
 * Renames one captured item and reloads the folder list. Being a function of one String, it fits a
 * rename dialog's confirm callback. Each call launches a coroutine in the given scope that hands
 * the item's path and the new name to the repository, then passes all captured screen state to
 * loadDir.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FolderRenameAction(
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
) : (String) -> Unit {
    /**
     * newName goes to the repository exactly as given; nothing here trims, checks or rejects empty
     * or duplicate names.
     */
    override fun invoke(newName: String) {
        scope.launch {
            // The reload waits for this call to return and is skipped if it throws; the folder
            // path is read only then, so navigating in between reloads the newer folder.
            fileRepository.renameFile(file.path, newName)
            // Reload the current folder so the list shows the new name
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
