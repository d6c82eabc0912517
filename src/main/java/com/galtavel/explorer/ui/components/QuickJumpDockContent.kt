/*
 * Renders the Quick Jump dock: a header with a title and a filter/action menu, an optional
 * usage-access banner, and then either a horizontally scrolling row of items or an empty-state
 * message. All state is hoisted. The item list and active filter arrive as State objects. Menu and
 * dialog visibility come as MutableState flags shared with QuickJumpMenuContent. The selected
 * source and category are plain values owned by the caller. User actions leave through the
 * callbacks or go to QuickJumpViewModel for launching, removing shortcuts and requesting usage
 * access, while each item's type picks the cell composable that draws it.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.model.QuickJumpType
import com.galtavel.explorer.viewmodel.QuickJumpViewModel

/**
 * The filter and item list are passed as State and read through .value inside this body, so a
 * change to either recomposes this composable. The three MutableState flags are written both here
 * and in the menu, so the caller must keep them alive across recompositions.
 */
@Composable
internal fun QuickJumpDockContent(
    hasUsageAccess: Boolean,
    viewModel: QuickJumpViewModel,
    items: State<List<QuickJumpItem>>,
    onOpenFile: (FileItem) -> Unit,
    selectedSource: String?,
    selectedCategory: FileCategory,
    selectedFilter: State<QuickJumpType>,
    showMenu: MutableState<Boolean>,
    onBrowseFolders: () -> Unit,
    onToggleSelectMode: () -> Unit,
    onNewFolder: () -> Unit,
    onSelectSource: (String) -> Unit,
    onSelectCategory: (FileCategory) -> Unit,
    showAppFilterDialog: MutableState<Boolean>,
    showTypeFilterDialog: MutableState<Boolean>,
) {
    // Stacks header, optional banner, spacer and item row top to bottom, with 8dp of vertical
    // padding around the whole dock.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Header ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Groups the bolt icon and the title so SpaceBetween in the outer row pushes only the
            // menu button to the far end.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decorative only, so it has no content description; the title text beside it
                // carries the meaning.
                Icon(
                    Icons.Default.Bolt,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                // Picks one label, checking the filter first, then the source, then the category.
                // If the filter is ALL and a source is set, the source string is shown even when a
                // category is also selected. When nothing is narrowed, the result is null.
                val subtitle = when {
                    selectedFilter.value != QuickJumpType.ALL -> selectedFilter.value.title
                    selectedSource != null -> selectedSource
                    selectedCategory != FileCategory.ALL -> selectedCategory.label
                    else -> null
                }
                // A null subtitle gives the bare "Quick Jump". Otherwise the label is joined with
                // a bullet, e.g. "Quick Jump • " followed by the filter title.
                Text(
                    text = if (subtitle != null) "Quick Jump • $subtitle" else "Quick Jump",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Unified filter + action menu
            Box(contentAlignment = Alignment.TopStart) {
                // Opening only sets the shared showMenu flag. The DropdownMenu below reads the
                // same flag, so the two stay in step without other state.
                IconButton(
                    onClick = { showMenu.value = true },
                    modifier = Modifier.size(28.dp)
                ) {
                    // The button icon reflects the narrowing in a different order from the
                    // subtitle: source first, then category, then filter. With both a filter and a
                    // source set, the title shows the filter's title but the icon is Apps. Only
                    // the fallback MoreVert icon has a content description.
                    when {
                        selectedSource != null -> Icon(
                            Icons.Default.Apps,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        selectedCategory != FileCategory.ALL -> Icon(
                            selectedCategory.icon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        selectedFilter.value != QuickJumpType.ALL -> Icon(
                            selectedFilter.value.icon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        else -> Icon(
                            Icons.Default.MoreVert,
                            contentDescription = "Filter & actions",
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                // Placed in the same Box as the button so the menu is anchored to it. Dismissing
                // it by tapping outside resets showMenu to false.
                DropdownMenu(
                    expanded = showMenu.value,
                    onDismissRequest = { showMenu.value = false },
                ) {
                    // Receives the selection values, callbacks and dialog flags unchanged, so
                    // choices made in the menu reach the caller through onSelectSource,
                    // onSelectCategory and the flags rather than through this composable.
                    QuickJumpMenuContent(
                        onBrowseFolders = onBrowseFolders,
                        onToggleSelectMode = onToggleSelectMode,
                        onNewFolder = onNewFolder,
                        selectedSource = selectedSource,
                        selectedCategory = selectedCategory,
                        viewModel = viewModel,
                        onSelectSource = onSelectSource,
                        onSelectCategory = onSelectCategory,
                        selectedFilter = selectedFilter,
                        showMenu = showMenu,
                        showAppFilterDialog = showAppFilterDialog,
                        showTypeFilterDialog = showTypeFilterDialog,
                    )
                }
            }
        }

        // ── Usage access banner ──
        if (!hasUsageAccess && (selectedFilter.value == QuickJumpType.ALL || selectedFilter.value == QuickJumpType.APPS)) {
            // Shown only when usage access is missing and the filter is ALL or APPS, the views
            // where recent apps would appear. Tapping anywhere on the surface calls
            // requestUsageAccess on the view model.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp)
                    .clickable { viewModel.requestUsageAccess() },
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.6f)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        Icons.Default.TrackChanges,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onTertiaryContainer
                    )
                    Text(
                        "Grant Usage Access to see most-recently-used apps",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onTertiaryContainer,
                    )
                }
            }
        }

        // Keeps a fixed 4dp gap between the header or banner and the row, whether or not the
        // banner is shown.
        Spacer(Modifier.height(4.dp))

        // ── Scrollable row ──
        if (items.value.isEmpty()) {
            // A fixed 52dp height holds vertical space for the empty state, so the dock does not
            // collapse when the list is empty.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // With APPS selected and no access, the message points to the banner above. URLS
                // names its links source. Any other filter uses its lowercased title, so a title
                // of "Images" yields "No recent images found". When the filter is ALL and access
                // is missing, the banner still appears but this generic message is used.
                val subtitle = when {
                    !hasUsageAccess && selectedFilter.value == QuickJumpType.APPS -> "Grant Usage Access above to show your recent apps"
                    selectedFilter.value == QuickJumpType.URLS -> "No links found in quickjump.links"
                    else -> "No recent ${selectedFilter.value.title.lowercase()} found"
                }
                Text(
                    text = subtitle,
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                )
            }
        } else {
            // Lazily composes only the visible cells, with 12dp padding at both ends of the scroll
            // and 8dp between cells.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys are item ids, so each id must be unique in the list, because LazyRow
                // rejects duplicate keys. Keys also let a cell keep its state when the list
                // reorders.
                items(items.value, key = { it.id }) { item ->
                    when (item.type) {
                        // The cell is chosen by each item's own type, not the selected filter, so
                        // the ALL view can mix cell kinds. Every branch launches through launchApp
                        // with the item's id.
                        QuickJumpType.INSTALLED_APPS,
                        QuickJumpType.APPS -> {
                            QuickJumpAppCell(
                                item = item,
                                viewModel = viewModel,
                                onAppClicked = { viewModel.launchApp(item.id) }
                            )
                        }

                        // Images and media share the image cell, which gets onOpenFile as well as
                        // the launch callback.
                        QuickJumpType.IMAGES, QuickJumpType.MEDIA -> {
                            QuickJumpImageCell(
                                item = item,
                                onOpenFile = onOpenFile,
                                onAppClicked = { viewModel.launchApp(item.id) }
                            )
                        }

                        // Recent entries get both onOpenFile and the launch callback, leaving the
                        // cell to choose which one applies.
                        QuickJumpType.RECENTS -> {
                            QuickJumpRecentCell(
                                item = item,
                                onOpenFile = onOpenFile,
                                onAppClicked = { viewModel.launchApp(item.id) }
                            )
                        }

                        // Only system shortcuts get a remove action, which goes to
                        // removeSystemShortcut with the same id used for launching.
                        QuickJumpType.SYSTEM -> {
                            QuickJumpSystemCell(
                                item = item,
                                onAppClicked = { viewModel.launchApp(item.id) },
                                onRemove = { viewModel.removeSystemShortcut(item.id) }
                            )
                        }

                        // Link items get only the launch callback, with no file-opening path.
                        QuickJumpType.URLS -> {
                            QuickJumpUrlCell(
                                item = item,
                                onAppClicked = { viewModel.launchApp(item.id) }
                            )
                        }

                        else -> {
                            // Any type not matched above, including ALL if an item carries it,
                            // falls back to the recent cell.
                            QuickJumpRecentCell(
                                item = item,
                                onOpenFile = onOpenFile,
                                onAppClicked = { viewModel.launchApp(item.id) }
                            )
                        }
                    }
                }
            }
        }
    }
}
