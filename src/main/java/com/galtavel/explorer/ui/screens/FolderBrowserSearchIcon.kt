/*
 * Shows a smaller, muted Search icon for FolderBrowserScreen, announced as "Search" to screen
 * readers.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Composable lambda for [FolderBrowserScreen]: the search icon. */
internal object FolderBrowserSearchIcon {
  @Composable
  operator fun invoke() {
    // Setting the size to 20.dp overrides the Icon default of 24.dp. The tint is a copy of the
    // theme's onSurfaceVariant color with alpha set to 0.7, which is 70% opacity.
    Icon(imageVector = Icons.Default.Search, contentDescription = "Search",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f))
  }
}
