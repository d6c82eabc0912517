/*
 * Reloads a folder view for a chosen item by handing loadDir every shared screen state holder
 * together with the item's own path.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel

import kotlinx.coroutines.CoroutineScope

internal class ReloadDirectoryAction(
    private val file: FileItem,
    private val downloadsViewModel: DownloadsViewModel,
    private val scope: CoroutineScope,
    private val isHomeMode: MutableState<Boolean>,
    private val isStorageRootsMode: MutableState<Boolean>,
    private val isFolderLoading: MutableState<Boolean>,
    private val fileRepository: FileRepository,
    private val currentPath: MutableState<String>,
    private val folderSearchQuery: MutableState<String>,
    private val selectedFolderItemIds: MutableState<Set<String>>,
    private val isFolderSelectionMode: MutableState<Boolean>,
    private val folderItems: MutableState<List<FileItem>>,
    private val folderAccessIssue: MutableState<FolderAccessIssue?>
) : () -> Unit {
    /**
     * Unlike the delete action, the path given to loadDir is file.path, not currentPath.value, so
     * the listing loaded is the one for the wrapped item. loadDir is called directly, and the
     * scope is passed along for its own use.
     */
    override fun invoke() {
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
            file.path
        )
    }
}
