/*
 * Draws the view-mode toggle icon for the picker. It only reads isPickerThumbnailView and never
 * changes it.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PickerViewModeIcon(
    isPickerThumbnailView: MutableState<Boolean>,
) {
    // The icon shows the mode a tap would switch to: thumbnail view shows the list icon, and list
    // view shows the grid icon.
    val viewModeIcon = if (isPickerThumbnailView.value) Icons.AutoMirrored.Filled.ViewList else Icons.Default.GridView
    // The description follows the same true/false split, so screen readers announce the target
    // mode.
    val viewModeDesc = if (isPickerThumbnailView.value) "Switch to List View" else "Switch to Icon View"
    Icon(viewModeIcon, contentDescription = viewModeDesc, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
}
