/*
 * Shows a folder browser in a dialog in which currentPath decides what is listed, and each change
 * reloads folders through a LaunchedEffect. Tapping a folder row moves into it, and the header
 * receives setters for the path and for the new-folder state. A second dialog creates a folder
 * through the repository and then opens it. The confirm button hands the current path to onPick
 * only when a real folder, not the roots overview, is open.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository

import java.io.File
import kotlinx.coroutines.launch

/**
 * Lets the user walk the storage roots and their folders and pick one. A null path is the roots
 * overview, which can't be picked. Folders in excludePaths (the entries being moved) are not
 * offered.
 */
@Composable
fun FolderPickerDialog(
    title: String,
    fileRepository: FileRepository,
    excludePaths: List<String>,
    initialPath: String? = null,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit
) {
    val scope = rememberCoroutineScope()
    // Read once per dialog, and excluded roots are dropped as whole entries before they are ever
    // listed.
    val roots = remember { fileRepository.getRootDirectories().filter { it.path !in excludePaths } }
    // Starts at initialPath, or at the roots overview when it is null.
    var currentPath by remember { mutableStateOf(initialPath) }
    var folders by remember { mutableStateOf<List<FileItem>>(emptyList()) }
    var newFolderName by remember { mutableStateOf("") }
    var newFolderError by remember { mutableStateOf<String?>(null) }
    var showNewFolderDialog by remember { mutableStateOf(false) }

    // Keyed on currentPath, so the effect restarts on each navigation, and folders keeps its old
    // contents until the new listing is assigned.
    LaunchedEffect(currentPath) {
        val path = currentPath
        folders = if (path == null) roots else {
            // Files and the entries being moved are filtered out, so those entries cannot be
            // opened or picked from this list.
            fileRepository.getDirectoryContents(path).filter { it.isDirectory && it.path !in excludePaths }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                FolderPickerHeader(
                    currentPath = currentPath,
                    currentFolderName = currentPath?.let { File(it).name } ?: "Storage",
                    roots = roots,
                    onCurrentPathChange = { currentPath = it },
                    onNewFolderNameChange = { newFolderName = it },
                    onNewFolderErrorChange = { newFolderError = it },
                    onShowNewFolderDialogChange = { showNewFolderDialog = it },
                )
                HorizontalDivider()
                // Shown above the list rather than instead of it; the list below is simply empty.
                if (folders.isEmpty()) {
                    Text(
                        text = "No folders here",
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Capped at 320dp so a long folder list scrolls inside the dialog.
                LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                    // Keyed by path, so rows keep their identity when the list reloads.
                    items(folders, key = { it.path }) { folder ->
                        FolderItem(folder) { currentPath = it }
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = { currentPath?.let(onPick) }, enabled = currentPath != null) { Text("Move here") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )

    // Shares newFolderName and newFolderError with the header, which can set them before opening
    // this dialog.
    if (showNewFolderDialog) {
        AlertDialog(
            onDismissRequest = { showNewFolderDialog = false },
            title = { Text("New Folder") },
            text = {
                Column {
                    OutlinedTextField(
                        value = newFolderName,
                        onValueChange = {
                            newFolderName = it
                            newFolderError = null
                        },
                        label = { Text("Folder name") },
                        isError = newFolderError != null,
                        singleLine = true
                    )
                    newFolderError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(onClick = {
                    val parent = currentPath ?: return@Button
                    val name = newFolderName.trim()
                    if (name.isEmpty()) {
                        // Blank or whitespace-only names stop here without calling the repository.
                        newFolderError = "Enter a folder name"
                        return@Button
                    }
                    scope.launch {
                        // On success the dialog closes and the picker moves into the new folder,
                        // which restarts the listing effect. On failure the dialog stays open and
                        // shows the error.
                        if (fileRepository.createFolder(parent, name)) {
                            showNewFolderDialog = false
                            // Builds the child path, for example parent /storage/emulated/0 and
                            // name Photos give /storage/emulated/0/Photos.
                            currentPath = File(parent, name).path
                        } else {
                            // Every false from createFolder gets this same message, whatever the
                            // cause.
                            newFolderError = "Could not create this folder"
                        }
                    }
                }) { Text("Create") }
            },
            dismissButton = { TextButton(onClick = { showNewFolderDialog = false }) { Text("Cancel") } }
        )
    }
}
