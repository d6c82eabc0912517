/*
 * Switches the folder browser to a new directory by resetting search and selection, loading and
 * sorting its entries, recording any access issue, then clearing the loading flag.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue

internal suspend fun loadDir(
    path: String,
    fileRepository: FileRepository,
    currentPath: MutableState<String>,
    folderSearchQuery: MutableState<String>,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderSelectionMode: MutableState<Boolean>,
    folderItems: MutableState<List<FileItem>>,
    folderAccessIssue: MutableState<FolderAccessIssue?>,
    isFolderLoading: MutableState<Boolean>,
) {
    currentPath.value = path
    folderSearchQuery.value = ""
    selectedFolderItemIds.value = emptySet()
    isFolderSelectionMode.value = false
    // Directories come first because descending order puts true before false, then names are
    // compared in lowercase, so folder "b" precedes file "A.txt".
    val contents = fileRepository.getDirectoryContents(path).sortedWith(
        compareByDescending<FileItem> { it.isDirectory }.thenBy { it.name.lowercase() },
    )
    folderItems.value = contents
    folderAccessIssue.value = fileRepository.getDirectoryAccessIssue(path)
    // Only cleared here, after items and issue are set; this function never sets it to true.
    isFolderLoading.value = false
}
