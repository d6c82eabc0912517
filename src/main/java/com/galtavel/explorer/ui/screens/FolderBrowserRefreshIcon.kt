/*
 * Shows the Refresh icon for FolderBrowserScreen, announced as "Refresh" to screen readers, using
 * the Icon's default tint and size.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Composable lambda for [FolderBrowserScreen]: the refresh icon. */
internal object FolderBrowserRefreshIcon {
  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh")
  }
}
