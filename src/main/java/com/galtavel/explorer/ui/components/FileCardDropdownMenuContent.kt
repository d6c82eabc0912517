/*
 * Builds the rows of a file card's context menu as a callable class: the card's callbacks and
 * state holders come in through the constructor, and invoke emits one DropdownMenuItem per
 * available action. A null optional callback hides its row, so the caller chooses which actions
 * appear. Rows report back through the shared MutableState holders. Clearing showContextMenu
 * dismisses the menu, while Rename and Delete only set renameInput, showRenameDialog or
 * showDeleteConfirmation, leaving the work to whatever reads those flags.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.galtavel.explorer.model.FileItem

/**
 * Entries of a file card's context menu. Every entry closes the menu before it acts.
 */
class FileCardDropdownMenuContent(
    private val onClick: () -> Unit,
    private val onSendToPeer: () -> Unit,
    private val onShareViaApps: (() -> Unit)?,
    private val onShareViaQr: (() -> Unit)?,
    private val onRename: ((String) -> Unit)?,
    private val renameInput: MutableState<String>,
    private val file: FileItem,
    private val onToggleViewMode: (() -> Unit)?,
    private val clipboardManager: ClipboardManager,
    private val onToggleSelect: (() -> Unit)?,
    private val onCreateFolder: (() -> Unit)?,
    private val showContextMenu: MutableState<Boolean>,
    private val showRenameDialog: MutableState<Boolean>,
    private val isThumbnailView: Boolean,
    private val isSelected: Boolean,
    private val showDeleteConfirmation: MutableState<Boolean>
) {

    /**
     * Marked operator so an instance can be called like a composable function from a column-scoped
     * menu body; rows appear in the fixed order below, and absent ones are skipped.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Open and Send to peer take non-null callbacks, so these two rows appear for every file.
        DropdownMenuItem(
            text = { Text("Open") },
            onClick = {
                showContextMenu.value = false
                onClick()
            },
            leadingIcon = { Icon(Icons.Default.PlayArrow, contentDescription = null) }
        )
        DropdownMenuItem(
            text = { Text("Send to peer") },
            onClick = {
                showContextMenu.value = false
                onSendToPeer()
            },
            leadingIcon = { Icon(Icons.Default.Send, contentDescription = null) }
        )
        // Because the property is a private val, the null check smart-casts it and invoke() needs
        // no safe call.
        if (onShareViaApps != null) {
            DropdownMenuItem(
                text = { Text("Share via apps") },
                onClick = {
                    showContextMenu.value = false
                    onShareViaApps.invoke()
                },
                leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) }
            )
        }
        // Uses the same Share icon as the row above, so only the label tells the two apart.
        if (onShareViaQr != null) {
            DropdownMenuItem(
                text = { Text("Share via QR code") },
                onClick = {
                    showContextMenu.value = false
                    onShareViaQr.invoke()
                },
                leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) }
            )
        }
        // onRename is only tested for null here and is never called from this class; renameInput
        // is reset to file.name on each open, which replaces any earlier text.
        if (onRename != null) {
            // Opens the rename dialog prefilled with the current name; the dialog calls onRename.
            DropdownMenuItem(
                text = { Text("Rename") },
                onClick = {
                    showContextMenu.value = false
                    renameInput.value = file.name
                    showRenameDialog.value = true
                },
                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) }
            )
        }
        // The label names the mode the toggle switches to: with isThumbnailView true the row reads
        // List view with the List icon, otherwise Thumbnail view with the Menu icon.
        if (onToggleViewMode != null) {
            DropdownMenuItem(
                text = { Text(if (isThumbnailView) "List view" else "Thumbnail view") },
                onClick = {
                    showContextMenu.value = false
                    onToggleViewMode.invoke()
                },
                leadingIcon = {
                    Icon(
                        if (isThumbnailView) Icons.Default.List else Icons.Default.Menu,
                        contentDescription = null
                    )
                }
            )
        }
        // Always shown; file.path is wrapped in an AnnotatedString because
        // ClipboardManager.setText takes that type rather than a plain String.
        DropdownMenuItem(
            text = { Text("Copy path") },
            onClick = {
                showContextMenu.value = false
                clipboardManager.setText(AnnotatedString(file.path))
            },
            leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) }
        )
        // The label follows isSelected, which is fixed for this instance, so the new label shows
        // only after the caller builds the menu again with a fresh value.
        if (onToggleSelect != null) {
            DropdownMenuItem(
                text = { Text(if (isSelected) "Deselect" else "Select") },
                onClick = {
                    showContextMenu.value = false
                    onToggleSelect.invoke()
                },
                leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = null) }
            )
        }
        if (onCreateFolder != null) {
            DropdownMenuItem(
                text = { Text("New folder") },
                onClick = {
                    showContextMenu.value = false
                    onCreateFolder.invoke()
                },
                leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) }
            )
        }
        // Protected files get no Delete row at all; for other files the row deletes nothing itself
        // and only raises showDeleteConfirmation.
        if (!file.isProtected) {
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = {
                    showContextMenu.value = false
                    showDeleteConfirmation.value = true
                },
                leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
            )
        }
    }
}
