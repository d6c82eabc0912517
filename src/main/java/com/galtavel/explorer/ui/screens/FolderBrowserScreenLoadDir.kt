package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue

/**
 * Switches the browser to path; selection and search state from the previous folder is cleared
 * first.
 */
internal suspend fun loadDir(
    path: String,
    fileRepository: FileRepository,
    currentPathDelegate: MutableState<String>,
    folderSearchQueryDelegate: MutableState<String>,
    selectedFolderItemIdsDelegate: MutableState<Set<String>>,
    isFolderSelectionModeDelegate: MutableState<Boolean>,
    folderItemsDelegate: MutableState<List<FileItem>>,
    folderAccessIssueDelegate: MutableState<FolderAccessIssue?>,
    isFolderLoadingDelegate: MutableState<Boolean>,
) {
    currentPathDelegate.value = path
    folderSearchQueryDelegate.value = ""
    selectedFolderItemIdsDelegate.value = emptySet()
    isFolderSelectionModeDelegate.value = false
    // Directories come before files; names are compared lowercased, so letter case does not change
    // the order.
    val contents = fileRepository.getDirectoryContents(path).sortedWith(
        compareByDescending<FileItem> { it.isDirectory }.thenBy { it.name.lowercase() },
    )
    folderItemsDelegate.value = contents
    folderAccessIssueDelegate.value = fileRepository.getDirectoryAccessIssue(path)
    // Cleared only after both items and access issue are set.
    isFolderLoadingDelegate.value = false
}
