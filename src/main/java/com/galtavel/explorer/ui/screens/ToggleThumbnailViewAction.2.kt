package com.galtavel.explorer.ui.screens

/**
 * Flips between thumbnail (grid) and list display of the current folder
 * listing.
 */
internal class ToggleThumbnailViewAction(
    private val isThumbnailView: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reads and then writes the negation, so two invocations in a row restore the original
        // view.
        writeIsThumbnailView(isThumbnailView, !readIsThumbnailView(isThumbnailView))
    }
}
