/*
 * Packages the renaming of one folder item as a callback that takes the new name. It captures the
 * file and every state holder the refresh needs when it is built. Each invocation launches a
 * coroutine in the captured scope that runs renameFileAndReload with the name supplied at call
 * time, so the caller returns before the rename and reload finish.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing (String) -> Unit lets an instance be passed directly to whatever hands back the
 * entered name; being private, it can be built only inside this file.
 */
private class FolderItemRenameHandler(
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
    override fun invoke(newName: String) {
        // A launch is needed because renameFileAndReload suspends and invoke does not; every call
        // starts a separate coroutine, so two calls each attempt their own rename and reload.
        scope.launch {
            // The name given to invoke is passed through unchanged, and the captured scope is
            // handed on for the reload.
            renameFileAndReload(
                fileRepository,
                file,
                newName,
                currentPath,
                downloadsViewModel,
                scope,
                isHomeMode,
                isStorageRootsMode,
                isFolderLoading,
                folderSearchQuery,
                selectedFolderItemIds,
                isFolderSelectionMode,
                folderItems,
                folderAccessIssue
            )
        }
    }
}
