/*
 * Draws the semi-bold "Actions •••" label for FolderBrowserScreen; callers write
 * FolderBrowserActionsLabel() through the invoke operator.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Composable lambda for [FolderBrowserScreen]: the actions label. */
internal object FolderBrowserActionsLabel {
  @Composable
  operator fun invoke() {
    Text(text = "Actions •••",
        fontWeight = FontWeight.SemiBold)
  }
}
