/*
 * Flips a shared thumbnail-view flag each time it is invoked, as a no-argument callback.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

private class ThumbnailViewToggle(
    private val thumbnailView: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        thumbnailView.value = !thumbnailView.value
    }
}
