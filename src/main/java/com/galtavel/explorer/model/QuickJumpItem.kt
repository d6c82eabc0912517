/*
 * Models the entries a quick-jump list can show as one sealed interface with three data-class
 * variants, so a `when` over an item must handle each case. Each variant shares the id, title,
 * subtitle and timestamp fields, sets its type to a matching QuickJumpType by default, and carries
 * its own payload: a url, a FileItem or a package name.
 */
package com.galtavel.explorer.model

import androidx.compose.ui.graphics.ImageBitmap

sealed interface QuickJumpItem {
    val id: String
    val title: String
    val subtitle: String?
    val timestamp: Long
    /**
     * Each variant defaults this to its own category, but it is a constructor parameter, so a
     * caller may pass any value.
     */
    val type: QuickJumpType

    data class Url(
        override val id: String,
        override val title: String,
        override val subtitle: String? = null,
        override val timestamp: Long,
        override val type: QuickJumpType = QuickJumpType.URLS,
        val url: String,
        val faviconUrl: String? = null
    ) : QuickJumpItem

    data class File(
        override val id: String,
        override val title: String,
        override val subtitle: String? = null,
        override val timestamp: Long,
        override val type: QuickJumpType = QuickJumpType.FILES,
        val fileItem: FileItem
    ) : QuickJumpItem

    data class App(
        override val id: String,
        override val title: String,
        override val subtitle: String? = null,
        override val timestamp: Long,
        override val type: QuickJumpType = QuickJumpType.APPS,
        val packageName: String,
        val icon: ImageBitmap? = null
    ) : QuickJumpItem
}
