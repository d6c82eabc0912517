@file:JvmName("AndroidQuickJumpRepositoryKt")

package com.galtavel.explorer.repository

import com.galtavel.explorer.platform.AndroidContextProvider

/**
 * The Android factory for QuickJumpRepository: recent files, recent apps and links, built on the
 * given file repository.
 */
fun createPlatformQuickJumpRepository(fileRepository: FileRepository): QuickJumpRepository {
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
