/*
 * Packages the deletion of one folder item as a no-argument callback. It captures the file and
 * every state holder the refresh needs when it is built. Invoking it starts a coroutine in the
 * captured scope that calls deleteFileAndReload, so the caller returns at once and the delete and
 * reload finish later.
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
 * Implementing () -> Unit lets an instance be passed wherever a plain click handler is expected;
 * being private, it can be built only inside this file.
 */
private class DeleteFolderItemAction(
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
        // A launch is needed because deleteFileAndReload suspends and invoke does not; each call
        // starts its own coroutine, so two quick invocations each run a delete and a reload.
        scope.launch {
            // The same scope is passed on, so the reload that follows uses the scope in which the
            // delete was launched.
            deleteFileAndReload(
                fileRepository,
                file,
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
