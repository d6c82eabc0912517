package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Icon for the "switch thumbnail view" toggle button: grid icon when on list
 * view, list icon when on thumbnail/grid view, with a content description
 * matching what the button will switch to.
 */
@Composable
internal fun ThumbnailViewToggleIcon(isThumbnailView: MutableState<Boolean>) {
    // Icon and description come from the same flag, so both always name the view the button
    // switches to, not the current one.
    Icon(
        if (readIsThumbnailView(isThumbnailView)) Icons.AutoMirrored.Filled.ViewList else Icons.Default.GridView,
        contentDescription = if (readIsThumbnailView(isThumbnailView)) "Switch to List View" else "Switch to Thumbnail View"
    )
}
