package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Home icon is highlighted when the user is browsing the Recent Downloads
 *  section (isHomeMode == true). */
@Composable
internal fun HomeIcon(isHomeMode: MutableState<Boolean>) {
    // Tint is the only cue for home mode. The content description is the same whether or not it is
    // active.
    Icon(
        Icons.Default.Home,
        contentDescription = "Home (Recent Downloads)",
        tint = if (readIsHomeMode(isHomeMode)) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
