/*
 * Holds one immutable snapshot of the downloads screen. The defaults describe an idle screen with
 * an empty list, the ALL category, no search or source filter, no selection and no access issue.
 */
package com.galtavel.explorer.viewmodel

import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.TimeBucket
import com.galtavel.explorer.repository.FolderAccessIssue

/**
 * Changes go through copy(), which replaces only the named fields, so allItems, filteredItems and
 * groupedByTime must be updated together.
 */
data class DownloadsUiState(
    val isLoading: Boolean = false,
    val searchQuery: String = "",
    val selectedCategory: FileCategory = FileCategory.ALL,
    val selectedSource: String? = null,
    val allItems: List<FileItem> = emptyList(),
    val filteredItems: List<FileItem> = emptyList(),
    val groupedByTime: Map<TimeBucket, List<FileItem>> = emptyMap(),
    val selectedFileForActions: FileItem? = null,
    val isSelectionMode: Boolean = false,
    val selectedFileIds: Set<String> = emptySet(),
    val accessIssue: FolderAccessIssue? = null
)
