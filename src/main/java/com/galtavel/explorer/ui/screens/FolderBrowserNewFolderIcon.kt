/*
 * Shows the CreateNewFolder icon for FolderBrowserScreen, which screen readers announce as "New
 * Folder".
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** Composable lambda for [FolderBrowserScreen]: the new-folder icon. */
internal object FolderBrowserNewFolderIcon {
  @Composable
  operator fun invoke() {
    // The tint reads primary from the current MaterialTheme color scheme during composition, so it
    // follows theme changes.
    Icon(imageVector = Icons.Default.CreateNewFolder,
        contentDescription = "New Folder", tint = MaterialTheme.colorScheme.primary)
  }
}
