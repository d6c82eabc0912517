package com.galtavel.explorer.repository

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.QuickJumpItem
import kotlinx.coroutines.flow.StateFlow

/**
 * Repository that fetches and coordinates all Quick Jump items.
 */
interface QuickJumpRepository {
    val items: StateFlow<List<QuickJumpItem>>
    val launcher: PlatformLauncher
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun refresh()
    fun openItem(item: QuickJumpItem, onOpenFile: (FileItem) -> Unit)
}
