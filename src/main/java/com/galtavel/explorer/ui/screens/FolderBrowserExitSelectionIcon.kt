/*
 * Shows a Close icon for FolderBrowserScreen that screen readers announce as "Exit selection".
 * Callers invoke the object directly.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Composable lambda for [FolderBrowserScreen]: the exit-selection icon. */
internal object FolderBrowserExitSelectionIcon {
  @Composable
  operator fun invoke() {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Exit selection")
  }
}
