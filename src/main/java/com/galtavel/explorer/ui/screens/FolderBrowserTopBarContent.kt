/*
 * Renders the folder browser's one-row header and turns taps either into writes on shared
 * MutableState holders or into calls to the screen's callbacks and the downloads view model. Two
 * flags, isHomeMode and isStorageRootsMode, pick one of three modes: home, storage roots or an
 * ordinary folder. Each button reads these flags on every recomposition to choose its icon, tint
 * and action. The jump menu's visibility lives in showFolderJumpMenu, which both the folder button
 * and the title can set, and FolderJumpMenu receives that same holder along with most of the
 * folder state.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.QuickJumpViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Top bar row of the folder browser: up/home/storage buttons, the jump menu,
 * the current location title and the folder action buttons.
 *
 * Navigation and loading are delegated to the screen through [navigateUp],
 * [goHome], [loadStorageRoots] and [loadDir].
 */
@Composable
internal fun FolderBrowserTopBarContent(
    isHomeMode: MutableState<Boolean>,
    isStorageRootsMode: MutableState<Boolean>,
    downloadsViewModel: DownloadsViewModel,
    folderSearchQuery: MutableState<String>,
    fileRepository: FileRepository,
    currentPath: MutableState<String>,
    scope: CoroutineScope,
    quickJumpViewModel: QuickJumpViewModel,
    isThumbnailView: MutableState<Boolean>,
    selectedFolderItemIds: MutableState<Set<String>>,
    isFolderSelectionMode: MutableState<Boolean>,
    folderAccessIssue: MutableState<FolderAccessIssue>,
    folderItems: MutableState<List<FileItem>>,
    isFolderLoading: MutableState<Boolean>,
    showFolderJumpMenu: MutableState<Boolean>,
    newFolderNameInput: MutableState<String>,
    showNewFolderDialog: MutableState<Boolean>,
    isSelectionMode: Boolean,
    navigateUp: () -> Unit,
    goHome: () -> Unit,
    loadStorageRoots: () -> Unit,
    loadDir: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The up button always calls navigateUp. Only its icon, label and tint change in
        // storage-roots mode, so navigateUp alone decides where each mode leads.
        IconButton(onClick = { navigateUp() }) {
            Icon(
                imageVector = if (isStorageRootsMode.value) Icons.Default.ArrowBack else Icons.Default.ArrowUpward,
                contentDescription = if (isStorageRootsMode.value) "Back to home" else "Up",
                tint = if (isStorageRootsMode.value) MaterialTheme.colorScheme.onSurface else LocalContentColor.current,
            )
        }
        // The primary tint marks home as the active mode while isHomeMode is true.
        IconButton(onClick = { goHome() }) {
            Icon(
                imageVector = Icons.Default.Home,
                contentDescription = "Home",
                tint = if (isHomeMode.value) MaterialTheme.colorScheme.primary else LocalContentColor.current,
            )
        }
        // Wrapping the button and the DropdownMenu in one Box anchors the menu to this button's
        // position.
        Box(contentAlignment = Alignment.TopStart) {
            // In home mode this button opens the storage roots instead of the menu. For example,
            // isHomeMode true calls loadStorageRoots, and false sets showFolderJumpMenu to true.
            IconButton(onClick = {
                if (isHomeMode.value) {
                    loadStorageRoots()
                } else {
                    showFolderJumpMenu.value = true
                }
            }) {
                Icon(
                    imageVector = if (isHomeMode.value) Icons.Default.Storage else Icons.Default.Folder,
                    contentDescription = if (isHomeMode.value) "Storages & Shortcuts" else "Folder Actions",
                    tint = if (isHomeMode.value) MaterialTheme.colorScheme.primary else LocalContentColor.current,
                )
            }
            // Tapping outside the menu resets showFolderJumpMenu to false. The menu stays open
            // until this happens or until the menu's own code clears the flag.
            DropdownMenu(
                expanded = showFolderJumpMenu.value,
                onDismissRequest = { showFolderJumpMenu.value = false },
            ) {
                // FolderJumpMenu gets MutableState holders rather than plain values, so any writes
                // it makes reach this bar and the screen on the next recomposition.
                FolderJumpMenu(
                    isHomeMode = isHomeMode,
                    isStorageRootsMode = isStorageRootsMode,
                    downloadsViewModel = downloadsViewModel,
                    quickJumpViewModel = quickJumpViewModel,
                    folderSearchQuery = folderSearchQuery,
                    fileRepository = fileRepository,
                    showFolderJumpMenu = showFolderJumpMenu,
                    folderSelectionMode = isFolderSelectionMode,
                    selectedFolderItemIds = selectedFolderItemIds,
                    folderAccessIssue = folderAccessIssue,
                    folderItems = folderItems,
                    isFolderLoading = isFolderLoading,
                    scope = scope,
                    currentPath = currentPath,
                )
            }
        }
        // Home is checked first, so if both mode flags were true the home title would show. Only
        // when both flags are false does the raw path appear, for example a currentPath of
        // /storage/emulated/0/Music.
        val folderTitleText = when {
            isHomeMode.value -> "Home \u2022 Recent Downloads"
            isStorageRootsMode.value -> "Storages & Locations"
            else -> currentPath.value
        }
        // weight(1f) gives the title whatever width the fixed-size buttons leave, which pushes the
        // later buttons to the right edge. With maxLines 1 and Ellipsis, a long path is cut off
        // with an ellipsis. Because clickable comes before padding, the padded area also opens the
        // menu.
        Text(
            folderTitleText,
            modifier = Modifier
                .weight(1f)
                .clickable { showFolderJumpMenu.value = true }
                .padding(horizontal = 6.dp),
            color = if (isHomeMode.value || isStorageRootsMode.value) {
                // The two fixed mode labels share the primary colour of the active home and
                // storage icons, which sets them apart from an actual path.
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
        )
        // The new-folder button is hidden only in storage-roots mode and still shows in home mode.
        if (!isStorageRootsMode.value) {
            // The input is reset to "New Folder" before the dialog opens each time, so text left
            // over from an earlier dialog is overwritten.
            IconButton(onClick = {
                newFolderNameInput.value = "New Folder"
                showNewFolderDialog.value = true
            }) {
                Icon(
                    imageVector = Icons.Default.CreateNewFolder,
                    contentDescription = "New Folder",
                )
            }
        }
        // Selection mode lives in the downloads view model in home mode and in
        // isFolderSelectionMode otherwise. The otherwise branch includes storage-roots mode.
        IconButton(onClick = {
            if (isHomeMode.value) {
                downloadsViewModel.toggleSelectionMode()
            } else {
                isFolderSelectionMode.value = !isFolderSelectionMode.value
            }
        }) {
            // The icon follows the isSelectionMode parameter, not the states toggled above, so it
            // changes only when the caller recomposes with a new value.
            Icon(
                imageVector = if (isSelectionMode) {
                    Icons.Default.CheckBox
                } else {
                    Icons.Default.CheckBoxOutlineBlank
                },
                contentDescription = "Selection",
            )
        }
        // Refresh reloads whatever the current mode shows. For a folder, currentPath.value is read
        // at tap time, so it reloads the path being displayed then.
        IconButton(onClick = {
            if (isHomeMode.value) {
                downloadsViewModel.refresh()
            } else if (isStorageRootsMode.value) {
                loadStorageRoots()
            } else {
                loadDir(currentPath.value)
            }
        }) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh",
            )
        }
        // A tap flips the view between thumbnails and a list. The icon shows List while thumbnails
        // are on and Image while they are off.
        IconButton(onClick = { isThumbnailView.value = !isThumbnailView.value }) {
            Icon(
                imageVector = if (isThumbnailView.value) Icons.Default.List else Icons.Default.Image,
                contentDescription = "Toggle View",
            )
        }
    }
}
