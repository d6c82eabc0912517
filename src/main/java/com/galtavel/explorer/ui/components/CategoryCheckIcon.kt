package com.galtavel.explorer.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Check-mark icon for the trailing slot. Only rendered when
 * [isSelected] is true.
 */
@Composable
internal fun CategoryCheckIcon(isSelected: Boolean) {
    // When nothing is selected, nothing is emitted, so the trailing slot stays empty.
    if (isSelected) {
        // The null description leaves the icon without its own accessibility label.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
