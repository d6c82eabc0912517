/*
 * Flips the thumbnail-view flag on each call, so two calls restore the earlier value.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleThumbnailViewAction(
    private val isThumbnailView: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isThumbnailView.value = !isThumbnailView.value
    }
}
