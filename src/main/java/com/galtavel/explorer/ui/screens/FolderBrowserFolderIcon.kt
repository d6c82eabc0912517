/*
 * Shows the Folder icon for FolderBrowserScreen with a null content description, so accessibility
 * services treat it as decorative and skip it.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Composable lambda for [FolderBrowserScreen]: a folder icon. */
internal object FolderBrowserFolderIcon {
  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.Default.Folder, contentDescription = null)
  }
}
