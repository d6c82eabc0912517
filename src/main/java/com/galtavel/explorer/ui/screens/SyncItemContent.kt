/*
 * Renders one file-picker entry as a clickable card, and separately a card for a transfer's
 * progress. The picker card reads selection from the caller's pickerSelectedFiles state. On click
 * it writes either that set or pickerCurrentFolderPath, so the caller's state holders drive both
 * highlighting and folder navigation. The remaining parameters pass unchanged to
 * SyncItemCardContent, which draws the card body. The progress card picks its color from the
 * progress and hands drawing to SyncCardContent.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.TransferProgress
import com.galtavel.explorer.ui.components.ThumbnailLoader
import com.galtavel.explorer.ui.components.getCategoryIconAndColor
import com.galtavel.explorer.viewmodel.SyncViewModel

/**
 * Must be called inside a lazy list item. The MutableState holders belong to the caller and are
 * written here only by the click handler.
 */
@Composable
internal fun LazyItemScope.SyncItemContent(
    item: FileItem,
    pickerSelectedFiles: MutableState<Set<FileItem>>,
    pickerCurrentFolderPath: MutableState<String>,
    syncViewModel: SyncViewModel,
    targetPeers: List<String>,
    deleteSourceAfterTransfer: MutableState<Boolean>,
    hasWebTarget: Boolean,
    filePickerPeers: MutableState<List<String>>,
) {
    // Selection is a Set membership test, so it relies on FileItem's equals and hashCode rather
    // than identity.
    val isSelected = item in pickerSelectedFiles.value
    val (icon, color) = getCategoryIconAndColor(item)
    // The category color is forwarded to SyncItemCardContent as a Long rather than as a Color.
    val colorLong = color.value.toLong()

    // Only images get a thumbnail; it is reloaded when the file's path or modification time changes.
    val thumbnail: ImageBitmap? = remember(item.path, item.lastModified) {
        if (item.category == FileCategory.IMAGES) {
            ThumbnailLoader.loadThumbnail(item.path)
        } else null
    }

    // Selected items get a 55% alpha primaryContainer fill and a 1.5 dp primary border; others get
    // a 45% alpha surfaceVariant fill with no border.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected)
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
            else
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
        ),
        border = if (isSelected)
            BorderStroke(1.5.dp, MaterialTheme.colorScheme.primary)
        else null,
        onClick = remember(item, isSelected) {
            {
                // The handler is keyed on isSelected because it captures it; without that key, a
                // stale value would toggle the wrong way. Directories are never added to the
                // selection; clicking one only opens it.
                if (item.isDirectory) {
                    pickerCurrentFolderPath.value = item.path
                } else {
                    // A new set is assigned so the state registers a change. For example, with {a}
                    // selected, clicking b gives {a, b}, then clicking a gives {b}.
                    pickerSelectedFiles.value = if (isSelected)
                        pickerSelectedFiles.value - item
                    else
                        pickerSelectedFiles.value + item
                }
            }
        }
    ) {
        SyncItemCardContent(
            item = item,
            isSelected = isSelected,
            colorLong = colorLong,
            syncViewModel = syncViewModel,
            targetPeers = targetPeers,
            deleteSourceAfterTransfer = deleteSourceAfterTransfer,
            hasWebTarget = hasWebTarget,
            pickerSelectedFiles = pickerSelectedFiles,
            thumbnail = thumbnail,
            icon = icon,
            filePickerPeers = filePickerPeers
        )
    }
}

/**
 * Draws one transfer's progress as a rounded card that switches to errorContainer when
 * progress.isError is true.
 */
private class SyncItemContent(
    private val progress: TransferProgress,
    private val syncViewModel: SyncViewModel,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (progress.isError) MaterialTheme.colorScheme.errorContainer
                else MaterialTheme.colorScheme.secondaryContainer
            )
        ) {
            // with makes a SyncCardContent for the same progress and view model the receiver, so
            // its invoke runs inside this card's content.
            with(SyncCardContent(progress, syncViewModel)) { invoke() }
        }
    }
}
