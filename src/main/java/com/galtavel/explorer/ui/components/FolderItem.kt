/*
 * Draws one tappable folder row: the item's name as the headline, a folder emoji at the start, and
 * surface-coloured styling. Tapping reports the item's path upward, where the caller can make it
 * the current directory.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.galtavel.explorer.model.FileItem

@Composable
internal fun FolderItem(
    item: FileItem,
    onCurrentPathChange: (String?) -> Unit
) {
    // The whole full-width row takes the click, not just the name, and hands over item.path
    // exactly as stored without any check here.
    ListItem(
        headlineContent = { Text(item.name, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium) },
        leadingContent = { Text("📁", fontSize = 24.sp) },
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCurrentPathChange(item.path) },
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surface)
    )
}
