/*
 * Flips the shared thumbnail-view flag on each call; two calls restore the starting value.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

internal class FolderToggleThumbnailAction(
    private val isThumbnailView: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isThumbnailView.value = !isThumbnailView.value
    }
}
