/*
 * Renders the folder picker's top bar and works out where "up" leads. A null currentPath means the
 * storage-roots overview, and most controls depend on it. At null, up and home are disabled and
 * dimmed, a hint replaces the path line, and the create-folder button is hidden. navigateUp never
 * changes state itself; it only reports a new path (or null) through onCurrentPathChange. It
 * relies on roots to decide where a directory's parent counts as outside storage.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavel.explorer.model.FileItem

import java.io.File

@Composable
internal fun FolderPickerHeader(
    currentPath: String?,
    currentFolderName: String,
    roots: List<FileItem>,
    onCurrentPathChange: (String?) -> Unit,
    onNewFolderNameChange: (String) -> Unit,
    onNewFolderErrorChange: (String?) -> Unit,
    onShowNewFolderDialogChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Back button — enabled only inside a directory
        val canGoBack = currentPath != null
        // The click goes through navigateUp rather than straight to the parent, so the roots list
        // decides whether the result is a parent path or the overview.
        IconButton(
            onClick = { navigateUp(roots, currentPath, onCurrentPathChange) },
            enabled = canGoBack
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Go up",
                tint = if (canGoBack)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
            )
        }

        // Home / Storage overview button
        IconButton(
            onClick = { onCurrentPathChange(null) },
            enabled = currentPath != null
        ) {
            Icon(
                Icons.Default.Home,
                contentDescription = "Storage Roots",
                tint = if (currentPath != null)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
            )
        }

        // Breadcrumb / title
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = currentFolderName,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Inside a directory the full path appears under the folder name on a single line, cut
            // off with an ellipsis when too long.
            if (currentPath != null) {
                Text(
                    text = currentPath,
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
                    color = MaterialTheme.colorScheme.outline,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                Text(
                    text = "Tap a storage folder to explore",
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
                    color = MaterialTheme.colorScheme.outline
                )
            }
        }

        // Create Folder button — only shown inside a real directory (not storage root overview)
        if (currentPath != null) {
            // Resetting the name to empty and the error to null before showing the dialog keeps a
            // previous attempt's text or error from appearing in a fresh dialog.
            IconButton(
                onClick = {
                    onNewFolderNameChange("")
                    onNewFolderErrorChange(null)
                    onShowNewFolderDialogChange(true)
                },
            ) {
                Text("📁", fontSize = 20.sp)
            }
        }
    }
}

/** Navigate up one level; sets the path to null when reaching the storage roots overview */
private fun navigateUp(
    roots: List<FileItem>,
    currentPath: String?,
    onCurrentPathChange: (String?) -> Unit
) {
    if (currentPath == null) return // already at storage overview

    // Check if current path is directly a storage root → go to null (overview)
    val isAtStorageRoot = roots.any { it.path == currentPath }
    // Going up from a root itself, such as "/storage/emulated/0", returns to the overview instead
    // of its filesystem parent "/storage/emulated".
    if (isAtStorageRoot) {
        onCurrentPathChange(null)
        return
    }

    // Example: "/storage/emulated/0/Download" has the parent "/storage/emulated/0", which matches
    // that root, so the path becomes the root directory.
    val parent = File(currentPath).parent
    // Boundary check: don't navigate above storage root
    val isAboveStorageRoot = parent == null || roots.none { root ->
        parent.startsWith(root.path.trimEnd('/'))
    }
    // The parent is kept only if it begins with some root path, with a trailing '/' trimmed so
    // "/mnt/x/" still matches "/mnt/x". A null parent, or one under no root, sends the user to the
    // overview instead.
    if (isAboveStorageRoot) {
        onCurrentPathChange(null)
    } else {
        onCurrentPathChange(parent)
    }
}
