/*
 * Exposes the repository's quick-jump items as a filtered list for the UI, capped at a fixed size.
 * displayedItems combines the repository's item flow with the selected filter and is computed
 * eagerly in the given scope, starting from an empty list. setFilter changes the filter, which
 * recomputes that list. refresh runs the repository refresh in the scope and raises isLoading for
 * its duration.
 */
package com.galtavel.explorer.viewmodel

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.model.QuickJumpType
import com.galtavel.explorer.repository.QuickJumpRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class QuickJumpViewModel(
    val repository: QuickJumpRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {

    private val _selectedFilter = MutableStateFlow(QuickJumpType.ALL)
    val selectedFilter: StateFlow<QuickJumpType> = _selectedFilter.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** All raw items from the repository (before filter). */
    val allItems: StateFlow<List<QuickJumpItem>> = repository.items

    /** Items filtered by [selectedFilter] and capped at [MAX_DISPLAYED_ITEMS]. */
    val displayedItems: StateFlow<List<QuickJumpItem>> =
            combine(allItems, selectedFilter) { items, filter ->
                when (filter) {
                    // When URLs exist alongside apps or files, items are interleaved round-robin
                    // as file, app, url so no type crowds out the others within the cap; for
                    // example, 40 files, 2 apps and 1 url give file, app, url, file, app, then 25
                    // more files, stopping at 30.
                    QuickJumpType.ALL -> {
                        val apps = items.filterIsInstance<QuickJumpItem.App>()
                        val files = items.filterIsInstance<QuickJumpItem.File>()
                        val urls = items.filterIsInstance<QuickJumpItem.Url>()
                        if (urls.isNotEmpty() && (apps.isNotEmpty() || files.isNotEmpty())) {
                            val mixed = mutableListOf<QuickJumpItem>()
                            val maxSize = maxOf(files.size, maxOf(apps.size, urls.size))
                            for (i in 0 until maxSize) {
                                if (i < files.size && mixed.size < MAX_DISPLAYED_ITEMS)
                                        mixed += files[i]
                                if (i < apps.size && mixed.size < MAX_DISPLAYED_ITEMS)
                                        mixed += apps[i]
                                if (i < urls.size && mixed.size < MAX_DISPLAYED_ITEMS)
                                        mixed += urls[i]
                                // The per-add guards keep the list from passing the cap; this
                                // break only stops further rounds.
                                if (mixed.size >= MAX_DISPLAYED_ITEMS) break
                            }
                            mixed
                        } else {
                            // With no URLs, or only URLs, the repository order is kept and just
                            // truncated.
                            items.take(MAX_DISPLAYED_ITEMS)
                        }
                    }
                    QuickJumpType.APPS ->
                            items.filterIsInstance<QuickJumpItem.App>().take(MAX_DISPLAYED_ITEMS)
                    // BY_TYPE shows the same file-only list as FILES.
                    QuickJumpType.FILES, QuickJumpType.BY_TYPE ->
                            items.filterIsInstance<QuickJumpItem.File>().take(MAX_DISPLAYED_ITEMS)
                    QuickJumpType.URLS ->
                            items.filterIsInstance<QuickJumpItem.Url>().take(MAX_DISPLAYED_ITEMS)
                }
            }
            .stateIn(scope, SharingStarted.Eagerly, emptyList())

    // ── API ──────────────────────────────────────────────────────────────────

    val hasUsageAccess: Boolean
        get() = repository.launcher.hasUsageAccess()

    fun setFilter(filter: QuickJumpType) {
        _selectedFilter.value = filter
    }

    fun openItem(item: QuickJumpItem, onOpenFile: (FileItem) -> Unit) {
        repository.openItem(item, onOpenFile)
    }

    fun requestUsageAccess() {
        repository.launcher.requestUsageAccess()
    }

    /**
     * The finally block clears isLoading even if the refresh throws or is cancelled. Overlapping
     * calls share one flag, so the first to finish clears it while another may still be running.
     */
    fun refresh() {
        scope.launch {
            _isLoading.value = true
            try {
                repository.refresh()
            } finally {
                _isLoading.value = false
            }
        }
    }

    companion object {
        /**
         * The cap applies to every filter, including the interleaved mix.
         */
        const val MAX_DISPLAYED_ITEMS = 30
    }
}
