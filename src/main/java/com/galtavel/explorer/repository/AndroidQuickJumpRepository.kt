/*
 * Merges quick-jump items from several providers into one StateFlow and routes an opened item to
 * the right action. refresh asks each provider in list order and replaces the whole list in one
 * assignment. openItem sends files to the caller's callback, while apps and links go to the
 * launcher.
 */
package com.galtavel.explorer.repository

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.platform.AndroidContextProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gathers the providers' items, newest first. A provider that fails adds nothing.
 */
class AndroidQuickJumpRepository(
    private val providers: List<QuickJumpProvider>,
    override val launcher: PlatformLauncher
) : QuickJumpRepository {

    private val _items = MutableStateFlow<List<QuickJumpItem>>(emptyList())
    override val items: StateFlow<List<QuickJumpItem>> = _items.asStateFlow()

    override suspend fun refresh() {
        val all = providers.flatMap { provider ->
            try {
                provider.getItems()
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
        // sortedByDescending is stable, so items with equal timestamps keep provider order: recent
        // files, then apps, then links.
        _items.value = all.sortedByDescending { it.timestamp }
    }

    override fun openItem(item: QuickJumpItem, onOpenFile: (FileItem) -> Unit) {
        // The launcher's Boolean result is ignored, so a failed app or link launch gives the
        // caller no signal.
        when (item) {
            is QuickJumpItem.File -> onOpenFile(item.fileItem)
            is QuickJumpItem.App -> launcher.launchApp(item.packageName)
            is QuickJumpItem.Url -> launcher.openUrl(item.url)
        }
    }
}

/**
 * The Android factory for QuickJumpRepository: recent files, recent apps and links, built on the
 * given file repository.
 */
fun createPlatformQuickJumpRepository(fileRepository: FileRepository): QuickJumpRepository {
    // Needs MainActivity to have set the context first; reading the lateinit property earlier
    // throws.
    val context = AndroidContextProvider.context
    return AndroidQuickJumpRepository(
        providers = listOf(
            AndroidRecentFilesProvider(fileRepository),
            AndroidRecentAppsProvider(context),
            QuickJumpLinksProvider(fileRepository)
        ),
        launcher = AndroidPlatformLauncher(context)
    )
}
