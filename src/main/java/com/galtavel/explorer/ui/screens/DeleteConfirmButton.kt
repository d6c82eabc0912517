/*
 * Renders the error-coloured confirm button of the batch-delete dialog, which hides the dialog and
 * then deletes the current selection. In home mode the deletion goes to the downloads view model.
 * Otherwise a coroutine in the given scope hands the repository and all the folder-browsing state
 * holders to deleteSelectedFolderItems.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns every MutableState passed in; this button writes only the confirmation flag
 * itself and passes the rest on.
 */
@Composable
internal fun DeleteConfirmButton(
    isHomeMode: MutableState<Boolean>,
    downloadsViewModel: DownloadsViewModel,
    scope: CoroutineScope,
    fileRepository: FileRepository,
    isStorageRootsMode: MutableState<Boolean>,
    currentPath: MutableState<String>,
    folderSearchQuery: MutableState<String>,
    showBatchDeleteConfirmation: MutableState<Boolean>,
    folderItems: MutableState<List<FileItem>>,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderLoading: MutableState<Boolean>,
    isFolderSelectionMode: MutableState<Boolean>,
    folderAccessIssue: MutableState<FolderAccessIssue>,
    content: @Composable RowScope.() -> Unit
) {
    // The flag is cleared before either branch runs, so the dialog closes even while a folder
    // deletion is still pending in its coroutine.
    Button(
        onClick = {
            showBatchDeleteConfirmation.value = false
            if (isHomeMode.value) {
                downloadsViewModel.deleteSelectedFiles()
            } else {
                // Folder mode deletes through the repository in a coroutine
                scope.launch {
                    // The branch is chosen from isHomeMode at click time, so a later mode change
                    // does not redirect this launched deletion.
                    deleteSelectedFolderItems(
                        fileRepository,
                        folderItems,
                        selectedFolderItemIds,
                        currentPath,
                        downloadsViewModel,
                        scope,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        isFolderSelectionMode,
                        folderAccessIssue
                    )
                }
            }
        },
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
        content = content
    )
}
