/*
 * Holds the downloads screen state in one StateFlow and rebuilds it from the repository. refresh
 * loads the items and the folder access issue, and each search, category or source change reruns
 * applyFilters over the cached allItems without reloading. Single-file delete, rename and folder
 * creation refresh only when the repository reports success, while batch delete and move always
 * refresh. Every update replaces the whole DownloadsUiState through copy, so observers see one
 * consistent snapshot.
 */
package com.galtavel.explorer.viewmodel

import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * When no scope is passed, each instance creates its own scope on Dispatchers.Main, and nothing
 * here cancels it.
 */
class DownloadsViewModel(
    private val repository: FileRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {

    private val _uiState = MutableStateFlow(DownloadsUiState())
    val uiState: StateFlow<DownloadsUiState> = _uiState.asStateFlow()

    /**
     * Loading starts during construction, so the scope must already be usable when the object is
     * built.
     */
    init {
        refresh()
    }

    fun refresh() {
        // Setting isLoading before the launch lets the UI show loading at once, and applyFilters
        // clears it when the items arrive.
        _uiState.value = _uiState.value.copy(isLoading = true)
        scope.launch {
            try {
                val items = repository.getRecentDownloads()
                // The access issue is read only after getRecentDownloads returns.
                val issue = repository.downloadsAccessIssue.value

                // Passing in the current query, category and source means a refresh keeps whatever
                // filters the user already chose.
                applyFilters(
                    items,
                    _uiState.value.searchQuery,
                    _uiState.value.selectedCategory,
                    _uiState.value.selectedSource,
                    issue
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure, the previously loaded items stay in place, and only the loading flag
                // and access issue are updated.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    accessIssue = repository.downloadsAccessIssue.value
                )
            }
        }
    }

    fun onSearchQueryChanged(query: String) {
        applyFilters(
            _uiState.value.allItems,
            query,
            _uiState.value.selectedCategory,
            _uiState.value.selectedSource
        )
    }

    fun onCategorySelected(category: FileCategory) {
        applyFilters(
            _uiState.value.allItems,
            _uiState.value.searchQuery,
            category,
            _uiState.value.selectedSource
        )
    }

    /**
     * Choosing the source that is already selected clears it. For example, if "Web" is selected,
     * calling with "Web" gives null, while calling with "Mail" switches to it.
     */
    fun onSourceSelected(sourceName: String?) {
        applyFilters(
            _uiState.value.allItems,
            _uiState.value.searchQuery,
            _uiState.value.selectedCategory,
            if (_uiState.value.selectedSource == sourceName) null else sourceName
        )
    }

    fun selectFileForActions(file: FileItem?) {
        _uiState.value = _uiState.value.copy(selectedFileForActions = file)
    }

    fun openFile(file: FileItem) {
        repository.openFile(file.path)
    }

    fun shareFile(file: FileItem) {
        repository.shareFile(file.path)
    }

    fun deleteFile(file: FileItem) {
        scope.launch {
            if (repository.deleteFile(file.path)) {
                refresh()
            }
        }
    }

    fun renameFile(file: FileItem, newName: String) {
        scope.launch {
            if (repository.renameFile(file.path, newName)) {
                refresh()
            }
        }
    }

    fun openPrivacySettings(): Boolean = repository.openFolderPrivacySettings()

    fun createFolder(name: String) {
        scope.launch {
            if (repository.createFolder(repository.getDefaultDownloadPath(), name)) {
                refresh()
            }
        }
    }

    /**
     * Selected ids are cleared only when the mode is switched off, and are kept when it is
     * switched on.
     */
    fun toggleSelectionMode() {
        val newMode = !_uiState.value.isSelectionMode
        _uiState.value = _uiState.value.copy(
            isSelectionMode = newMode,
            selectedFileIds = if (!newMode) emptySet() else _uiState.value.selectedFileIds
        )
    }

    fun exitSelectionMode() {
        _uiState.value = _uiState.value.copy(
            isSelectionMode = false,
            selectedFileIds = emptySet()
        )
    }

    /**
     * Adding an id turns selection mode on, but removing the last id does not turn it off. For
     * example, with the mode off, selecting a gives {a} and the mode on; deselecting a gives an
     * empty set with the mode still on.
     */
    fun toggleFileSelection(fileId: String) {
        val currentSelected = _uiState.value.selectedFileIds.toMutableSet()
        if (currentSelected.contains(fileId)) {
            currentSelected.remove(fileId)
        } else {
            currentSelected.add(fileId)
        }
        val shouldEnterMode = currentSelected.isNotEmpty() || _uiState.value.isSelectionMode
        _uiState.value = _uiState.value.copy(
            isSelectionMode = shouldEnterMode,
            selectedFileIds = currentSelected
        )
    }

    /**
     * Only the currently filtered items are selected, so items hidden by the search or the chips
     * are left out.
     */
    fun selectAll() {
        val allFilteredIds = _uiState.value.filteredItems.map { it.id }.toSet()
        _uiState.value = _uiState.value.copy(
            isSelectionMode = true,
            selectedFileIds = allFilteredIds
        )
    }

    fun deselectAll() {
        _uiState.value = _uiState.value.copy(selectedFileIds = emptySet())
    }

    /**
     * Ids are captured before the launch and resolved against allItems, so ids that no longer
     * match an item are ignored. Protected files count as skipped, and failed deletes count toward
     * neither number. For example, with 3 selected, 1 protected and 1 failing, the result is (1,
     * 1).
     */
    fun deleteSelectedFiles(onComplete: ((deleted: Int, skipped: Int) -> Unit)? = null) {
        val selectedIds = _uiState.value.selectedFileIds
        if (selectedIds.isEmpty()) return

        scope.launch {
            var deletedCount = 0
            var skippedProtectedCount = 0
            val selectedItems = _uiState.value.allItems.filter { it.id in selectedIds }
            
            for (file in selectedItems) {
                if (file.isProtected) {
                    skippedProtectedCount += 1
                    continue
                }
                if (repository.deleteFile(file.path)) {
                    deletedCount++
                }
            }
            exitSelectionMode()
            refresh()
            // refresh only launches the reload, so the callback runs before the new list has
            // arrived.
            onComplete?.invoke(deletedCount, skippedProtectedCount)
        }
    }

    fun shareSelectedFiles() {
        val selectedItems = _uiState.value.allItems.filter { it.id in _uiState.value.selectedFileIds }
        if (selectedItems.isNotEmpty()) {
            repository.shareMultipleFiles(selectedItems.map { it.path })
        }
    }

    /**
     * The moved count is whatever the repository returns, and selection is cleared whether or not
     * anything moved.
     */
    fun moveSelectedFiles(targetDirectoryPath: String, onComplete: ((Int) -> Unit)? = null) {
        val selectedItems = _uiState.value.allItems.filter { it.id in _uiState.value.selectedFileIds }
        if (selectedItems.isEmpty()) return

        scope.launch {
            val paths = selectedItems.map { it.path }
            val count = repository.moveMultipleFiles(paths, targetDirectoryPath)
            exitSelectionMode()
            refresh()
            onComplete?.invoke(count)
        }
    }

    fun getDestinationDirectories(): List<FileItem> = repository.getRootDirectories()

    fun getFileRepository(): FileRepository = repository

    /**
     * The default accessIssue keeps the current one, so filter-only changes never overwrite it.
     */
    private fun applyFilters(
        all: List<FileItem>,
        query: String,
        category: FileCategory,
        source: String?,
        accessIssue: FolderAccessIssue? = _uiState.value.accessIssue
    ) {
        // A blank query matches everything; otherwise names are matched as a case-insensitive
        // substring, and sources by case-insensitive displayName.
        val filtered = all.filter { item ->
            val matchesQuery = query.isBlank() ||
                item.name.contains(query, ignoreCase = true)
            val matchesCategory = category == FileCategory.ALL ||
                item.category == category
            val matchesSource = source == null ||
                item.source.displayName.equals(source, ignoreCase = true)
            matchesQuery && matchesCategory && matchesSource
        }
        // Groups are ordered by the declaration order of the time buckets
        val grouped = filtered.groupBy { it.timeBucket }.toSortedMap(compareBy { it.ordinal })
        // allItems stores the unfiltered list, so the next filter change can refilter it without
        // going back to the repository.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            allItems = all,
            filteredItems = filtered,
            groupedByTime = grouped,
            searchQuery = query,
            selectedCategory = category,
            selectedSource = source,
            accessIssue = accessIssue
        )
    }
}
