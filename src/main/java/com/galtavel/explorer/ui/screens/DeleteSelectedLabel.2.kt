package com.galtavel.explorer.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Shows the set's size, so an id counts once; the error colour marks the action as destructive.
 */
@Composable
fun DeleteSelectedLabel(selectedIds: Set<String>) {
    Text(
        "Delete (${selectedIds.size})",
        color = MaterialTheme.colorScheme.error,
        fontWeight = FontWeight.SemiBold
    )
}
