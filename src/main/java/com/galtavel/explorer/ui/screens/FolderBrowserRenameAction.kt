/*
 * Wraps a rename as a plain (String) -> Unit callback. The constructor captures the repository,
 * the file being renamed and the folder browser's shared Compose states. Each invocation launches
 * a coroutine in the captured scope, which passes all of them to renameFolderItemAndReload.
 * Because the states are shared with the browser, the reload writes into the same values the
 * screen reads.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Callback taking the new name: launches a coroutine that renames the file,
 * then reloads the current directory listing so the rename is reflected in
 * the UI.
 */
internal class FolderBrowserRenameAction(
    private val scope: CoroutineScope,
    private val fileRepository: FileRepository,
    private val file: FileItem,
    private val currentPath: androidx.compose.runtime.MutableState<String>,
    private val downloadsViewModel: com.galtavel.explorer.viewmodel.DownloadsViewModel,
    private val isHomeMode: androidx.compose.runtime.MutableState<Boolean>,
    private val isStorageRootsMode: androidx.compose.runtime.MutableState<Boolean>,
    private val isFolderLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val folderSearchQuery: androidx.compose.runtime.MutableState<String>,
    private val selectedFolderItemIds: androidx.compose.runtime.MutableState<Set<String>>,
    private val isFolderSelectionMode: androidx.compose.runtime.MutableState<Boolean>,
    private val folderItems: androidx.compose.runtime.MutableState<List<FileItem>>,
    private val folderAccessIssue: androidx.compose.runtime.MutableState<com.galtavel.explorer.repository.FolderAccessIssue>,
) : (String) -> Unit {
    /**
     * The call returns as soon as the coroutine is launched, so the caller cannot see when the
     * rename finishes or whether it fails.
     */
    override fun invoke(newName: String) {
        scope.launch {
            // currentPath is passed as state rather than as a string, so the reload reads the path
            // only after the rename has finished.
            renameFolderItemAndReload(
                fileRepository = fileRepository,
                file = file,
                newName = newName,
                currentPath = currentPath,
                downloadsViewModel = downloadsViewModel,
                scope = scope,
                isHomeMode = isHomeMode,
                isStorageRootsMode = isStorageRootsMode,
                isFolderLoading = isFolderLoading,
                folderSearchQuery = folderSearchQuery,
                selectedFolderItemIds = selectedFolderItemIds,
                isFolderSelectionMode = isFolderSelectionMode,
                folderItems = folderItems,
                folderAccessIssue = folderAccessIssue,
            )
        }
    }
}
