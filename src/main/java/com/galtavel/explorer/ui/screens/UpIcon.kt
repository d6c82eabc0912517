/*
 * Draws the back-arrow Up icon, tinted with the theme's primary color in storage-roots mode and
 * onSurfaceVariant otherwise.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Up icon, tinted with the primary color while in storage-roots mode. */
@Composable
internal fun UpIcon(isStorageRootsMode: MutableState<Boolean>) {
    // The content description names both destinations, so it is the same in either mode.
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Up / All Storages",
        tint = if (readIsStorageRootsMode(isStorageRootsMode)) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
