/*
 * Draws one cell of a file-picker lazy grid as a card showing a thumbnail or category icon above
 * the file name, plus a round selection badge for files. The caller builds an instance with the
 * item list and two MutableStates it shares with the rest of the picker. Each invoke reads the
 * item at the given index, works out selection from pickerSelectedFiles, and writes back to the
 * shared state on click. Tapping a folder card sets pickerCurrentFolderPath. Tapping a file card
 * or its badge replaces the selection list with a new list that has the file added or removed, so
 * readers of the state recompose.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.ui.components.ThumbnailLoader
import com.galtavel.explorer.ui.components.getCategoryIconAndColor

/**
 * The index passed to invoke must be a valid position in items.
 */
internal class SyncPickerGridItemContent(
    private val items: List<FileItem>,
    private val pickerSelectedFiles: MutableState<List<FileItem>>,
    private val pickerCurrentFolderPath: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // If the index is outside items, List.get throws IndexOutOfBoundsException.
        val item = items[index]
        // Membership uses equals, so FileItem values that compare equal count as one selection.
        // The value is read during composition, so any change to the list recomposes this cell.
        val isSelected = pickerSelectedFiles.value.contains(item)
        // The icon and tint are used only when no thumbnail is shown.
        val (icon, color) = getCategoryIconAndColor(item)
        // Thumbnails are only loaded for images and reloaded when the file changes.
        val thumbnail: ImageBitmap? = remember(item.path, item.lastModified) {
            // Non-image files never call the loader. A null result from the loader also falls back
            // to the icon.
            if (item.category == FileCategory.IMAGES) {
                ThumbnailLoader.loadThumbnail(item.path)
            } else {
                null
            }
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The click handler captures isSelected from this composition but reads the list again
            // at click time. The direction of the toggle therefore follows the state that was last
            // rendered.
            Card(
                onClick = {
                    // Folders are opened, files toggle their selection.
                    if (item.isDirectory) {
                        // Opening a folder does not touch the selection list, so files picked in
                        // other folders stay selected.
                        pickerCurrentFolderPath.value = item.path
                    } else {
                        // Minus removes the first equal element and plus appends, and each builds
                        // a new list. For example, [a, b] with b tapped becomes [a], and [a] with
                        // c tapped becomes [a, c].
                        pickerSelectedFiles.value = if (isSelected) {
                            pickerSelectedFiles.value - item
                        } else {
                            pickerSelectedFiles.value + item
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                border = if (isSelected) {
                    // A selected cell gets a 2 dp primary outline. An unselected cell draws no
                    // border.
                    BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
                } else {
                    null
                },
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) {
                        // The container colour also marks selection: translucent primary container
                        // when selected, a fainter surface variant otherwise.
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
                    },
                ),
                shape = RoundedCornerShape(10.dp),
            ) {
                // Centres the preview above the name, inside 8 dp of padding.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (thumbnail != null) {
                        // Thumbnails fill the width at a square ratio and are cropped, so image
                        // cells keep the same shape whatever the source aspect.
                        Image(
                            bitmap = thumbnail,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(6.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        // A 40 dp tinted icon is shown for folders, non-image files, and images
                        // whose thumbnail came back null.
                        Icon(imageVector = icon, contentDescription = null, tint = color, modifier = Modifier.size(40.dp))
                    }
                    // Shows the text after the last slash. A path with no slash is shown whole,
                    // and long names are cut to one line ending in an ellipsis.
                    Text(
                        text = item.path.substringAfterLast('/'),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Selection badge in the top end corner, shown for files only.
            if (!item.isDirectory) {
                // The badge is declared after the card in the Box, so it is drawn over the card's
                // top end corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(
                            if (isSelected) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                Color.Black.copy(alpha = 0.5f)
                            }
                        )
                        .border(
                            1.5.dp,
                            if (isSelected) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                Color.White
                            },
                            CircleShape,
                        )
                        .clickable {
                            // The badge toggles the file exactly as the card does, adding it when
                            // unselected and removing it when selected.
                            pickerSelectedFiles.value = if (isSelected) {
                                pickerSelectedFiles.value - item
                            } else {
                                pickerSelectedFiles.value + item
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The check mark appears only when the file is selected. An unselected badge
                    // shows just the dark translucent fill and a white ring.
                    if (isSelected) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Selected",
                            modifier = Modifier.size(15.dp),
                            tint = MaterialTheme.colorScheme.onPrimary,
                        )
                    }
                }
            }
        }
    }
}
