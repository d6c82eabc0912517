/*
 * Shows a collapsible card where the user picks a quick-jump filter, sees the matching items and
 * opens one by tapping it. The list and the current filter both come from QuickJumpViewModel as
 * collected state. The dock asks the view model to refresh once on entry and sends filter changes
 * back through setFilter, so what is shown always follows the view model and not local state.
 * Remembered local flags control the expanded layout and two selection dialogs, which report their
 * choices only through the caller's onAppSelected and onCategorySelected callbacks.
 * QuickJumpItemCard draws each item by kind, and the private helpers at the end pick file icons,
 * tints and source badges.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavel.explorer.model.DownloadSource
import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.model.QuickJumpType
import com.galtavel.explorer.viewmodel.QuickJumpViewModel

/**
 * Renders the quick-jump card and, beneath it in the same composition, the app-filter and
 * file-type dialogs. Items and the selected filter are collected from the view model's flows, so
 * any emission recomposes the dock. Taps go three ways: file items go to the caller's onOpenFile,
 * while apps and URLs go to the view model's openItem. The app and type dialogs only
 * read selectedApp, appNames and category from the caller and report picks through callbacks, so
 * the caller must feed the new values back for the radio marks to move.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun QuickJumpDock(
    viewModel: QuickJumpViewModel,
    onOpenFile: (FileItem) -> Unit,
    selectedApp: String? = null,
    category: FileCategory = FileCategory.ALL,
    appNames: List<String> = emptyList(),
    onAppSelected: (String) -> Unit = {},
    onCategorySelected: (FileCategory) -> Unit = {},
    onAction1: () -> Unit = {},
    onAction2: () -> Unit = {},
    onAction3: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes for as long as the dock stays in composition, and each new list
    // emitted by the view model recomposes both the collapsed and the expanded layouts.
    val displayedItems by viewModel.displayedItems.collectAsState()
    // Drives which chip is highlighted and whether a second tap on Apps or Type opens a dialog
    // instead of re-setting the filter.
    val selectedFilter by viewModel.selectedFilter.collectAsState()
    // Read as a plain value when the dock composes; together with the used-apps filter it decides
    // whether the permission prompt row appears.
    val hasUsageAccess = viewModel.hasUsageAccess
    
    // These flags use remember, not a saved state holder, so expansion and open dialogs go back to
    // false whenever the dock leaves composition and comes back.
    val isExpanded = remember { mutableStateOf(false) }
    val showAppFilterDialog = remember { mutableStateOf(false) }
    val showTypeFilterDialog = remember { mutableStateOf(false) }

    // The Unit key makes this run once each time the dock enters composition; recompositions
    // caused by new items or filter changes do not call refresh again.
    LaunchedEffect(Unit) {
        viewModel.refresh()
    }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
        )
    ) {
        // animateContentSize smooths the height change when the layout switches between the single
        // row and the wrapped grid, or when the permission prompt appears or disappears.
        Column(
            modifier = Modifier
                .padding(vertical = 8.dp, horizontal = 12.dp)
                .animateContentSize()
        ) {
            // Header: Title, Action Chips, and Expand Toggle
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Quick Jump",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(end = 8.dp)
                )

                // The chip row takes all remaining row width and scrolls sideways, which keeps the
                // expand toggle at the far end at its full size whatever the chip widths are.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Smaller jump buttons
                    SmallActionChip(
                        label = "Recent",
                        icon = Icons.Default.Download,
                        isSelected = selectedFilter == QuickJumpType.FILES,
                        onClick = { viewModel.setFilter(QuickJumpType.FILES) }
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // The Apps chip has two roles. If another filter is active, a tap switches to
                    // APPS. If APPS is already active, the tap opens the app-filter dialog
                    // and leaves the filter as it is. So reaching the dialog from, say, FILES
                    // takes two taps.
                    SmallActionChip(
                        label = "Apps",
                        icon = Icons.Default.Android,
                        isSelected = selectedFilter == QuickJumpType.APPS,
                        onClick = {
                            if (selectedFilter == QuickJumpType.APPS) {
                                showAppFilterDialog.value = true
                            } else {
                                viewModel.setFilter(QuickJumpType.APPS)
                            }
                        }
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    SmallActionChip(
                        label = "Favorites",
                        icon = Icons.Default.Bookmark,
                        isSelected = selectedFilter == QuickJumpType.URLS,
                        onClick = { viewModel.setFilter(QuickJumpType.URLS) }
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // The Type chip follows the same two-tap rule as Apps: the first tap selects
                    // BY_TYPE, and a later tap while BY_TYPE is selected opens the file-type dialog.
                    SmallActionChip(
                        label = "Type",
                        icon = Icons.Default.FilterList,
                        isSelected = selectedFilter == QuickJumpType.BY_TYPE,
                        onClick = {
                            if (selectedFilter == QuickJumpType.BY_TYPE) {
                                showTypeFilterDialog.value = true
                            } else {
                                viewModel.setFilter(QuickJumpType.BY_TYPE)
                            }
                        }
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    SmallActionChip(
                        label = "News",
                        icon = Icons.Default.Newspaper,
                        isSelected = selectedFilter == QuickJumpType.ALL,
                        onClick = { viewModel.setFilter(QuickJumpType.ALL) }
                    )
                }

                // Flipping isExpanded swaps the list below between a single scrolling row and a
                // wrapped grid. The icon shows ExpandLess while expanded.
                IconButton(
                    onClick = { isExpanded.value = !isExpanded.value },
                    modifier = Modifier.size(22.dp)
                ) {
                    Icon(
                        imageVector = if (isExpanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = "Toggle Expand",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // Permission Prompt
            if (!hasUsageAccess && selectedFilter == QuickJumpType.APPS) {
                // Appears only when usage access is missing and the used-apps filter is active.
                // The whole row is clickable and calls requestUsageAccess; the trailing
                // "Grant" text is just a label inside that same click target.
                Row(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.errorContainer, RoundedCornerShape(10.dp))
                        .clickable { viewModel.requestUsageAccess() }
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Security,
                        contentDescription = "Security",
                        tint = MaterialTheme.colorScheme.onErrorContainer,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Grant Usage Access to list most used apps.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        modifier = Modifier.weight(1f)
                    )
                    Text(
                        text = "Grant",
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }

            // Actual List (collapsed 1 line vs expanded multi rows)
            if (!isExpanded.value) {
                // The collapsed layout is a horizontally scrolling LazyRow, which composes only
                // the cards in view. An empty displayedItems list leaves just the header visible.
                LazyRow(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // This click dispatch also appears in the expanded branch below, so a change
                    // to how any item kind opens must be made in both places.
                    items(displayedItems) { item ->
                        QuickJumpItemCard(
                            item = item,
                            onClick = {
                                when (item) {
                                    is QuickJumpItem.File -> onOpenFile(item.fileItem)
                                    is QuickJumpItem.App -> viewModel.openItem(item, onOpenFile)
                                    is QuickJumpItem.Url -> viewModel.openItem(item, onOpenFile)
                                }
                            }
                        )
                    }
                }
            } else {
                // The expanded layout wraps cards into rows. heightIn comes before verticalScroll
                // so the viewport is capped at 250dp and any taller content scrolls inside it.
                // Unlike LazyRow, forEach composes every item at once.
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).heightIn(max = 250.dp).verticalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Same three-way routing as the collapsed row: files to onOpenFile, apps to
                    // the view model's openItem.
                    displayedItems.forEach { item ->
                        QuickJumpItemCard(
                            item = item,
                            onClick = {
                                when (item) {
                                    is QuickJumpItem.File -> onOpenFile(item.fileItem)
                                    is QuickJumpItem.App -> viewModel.openItem(item, onOpenFile)
                                    is QuickJumpItem.Url -> viewModel.openItem(item, onOpenFile)
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // The dialogs are declared after the Card but inside the same composable. They open only
    // through the chip taps above, and each closes on dismiss, on Close, or right after a pick.
    if (showAppFilterDialog.value) {
        AlertDialog(
            onDismissRequest = { showAppFilterDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showAppFilterDialog.value = false }) {
                    Text("Close")
                }
            },
            title = { Text("Select App Filter", fontWeight = FontWeight.Bold) },
            text = {
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .fillMaxWidth()
                ) {
                    // All Apps
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { 
                                // Choosing All Apps sends an empty string to onAppSelected and
                                // then hides the dialog.
                                onAppSelected("")
                                showAppFilterDialog.value = false
                            }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The radio button repeats the row's click action, so tapping either the
                        // circle or the label gives the same result. This row is marked when
                        // selectedApp is null or the "" it reports.
                        RadioButton(
                            selected = selectedApp.isNullOrEmpty(),
                            onClick = { 
                                onAppSelected("")
                                showAppFilterDialog.value = false
                            }
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "All Apps",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }

                    // One row per entry in appNames, in the given order. A row is marked when its
                    // name equals selectedApp, so duplicate names give duplicate rows that are
                    // marked together.
                    appNames.forEach { appName ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { 
                                    onAppSelected(appName)
                                    showAppFilterDialog.value = false
                                }
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = (selectedApp == appName),
                                onClick = { 
                                    onAppSelected(appName)
                                    showAppFilterDialog.value = false
                                }
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = appName,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
        )
    }

    // Works like the app dialog, but the choices are a fixed category list and the current one is
    // marked by comparing against the caller's category.
    if (showTypeFilterDialog.value) {
        AlertDialog(
            onDismissRequest = { showTypeFilterDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showTypeFilterDialog.value = false }) {
                    Text("Close")
                }
            },
            title = { Text("Select File Type", fontWeight = FontWeight.Bold) },
            text = {
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .fillMaxWidth()
                ) {
                    // This pair list sets both the order of the rows and the label for each
                    // category; a category appears in the dialog only if it has an entry here.
                    val categories = listOf(
                        FileCategory.ALL to "All Types",
                        FileCategory.IMAGES to "Images",
                        FileCategory.VIDEOS to "Videos",
                        FileCategory.AUDIO to "Audio",
                        FileCategory.DOCUMENTS to "Documents",
                        FileCategory.ARCHIVES to "Archives",
                        FileCategory.APPS to "Apps & APKs",
                        FileCategory.OTHER to "Other"
                    )

                    // Each pair is destructured into its category and label. Picking a row reports
                    // the category and closes the dialog in one step.
                    categories.forEach { (cat, label) ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { 
                                    onCategorySelected(cat)
                                    showTypeFilterDialog.value = false
                                }
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = (category == cat),
                                onClick = { 
                                    onCategorySelected(cat)
                                    showTypeFilterDialog.value = false
                                }
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = label,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
        )
    }
}

/** A compact header chip: icon and label, filled with the primary container while selected. */
@Composable
private fun SmallActionChip(
    label: String,
    icon: ImageVector,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val contentColor = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 3.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = contentColor)
            Spacer(modifier = Modifier.width(2.dp))
            Text(text = label, fontSize = 10.sp, color = contentColor, maxLines = 1)
        }
    }
}

/**
 * Draws one item as a 60dp-wide column: a 46dp rounded tile whose content depends on the item
 * kind, then a one-line title and, only when present, a one-line subtitle. Long text is cut with
 * an ellipsis so every card keeps the same width.
 */
@Composable
private fun QuickJumpItemCard(
    item: QuickJumpItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .width(60.dp)
            .clickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.Center
        ) {
            // The tile's content is chosen by item kind: an app bitmap or fallback icon, a file
            // thumbnail or category icon with a source badge, or a link icon on a tinted
            // background.
            when (item) {
                is QuickJumpItem.App -> {
                    // An app with a bitmap icon shows it at 38dp inside the 46dp tile. Without
                    // one, a generic vector icon tinted with the primary color is shown instead.
                    if (item.icon != null) {
                        Image(
                            bitmap = item.icon,
                            contentDescription = item.title,
                            modifier = Modifier
                                .size(38.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.Android,
                            contentDescription = item.title,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                is QuickJumpItem.File -> {
                    // Show actual thumbnails for Images
                    val thumbnail = remember(item.fileItem.path) {
                        // The remember block is keyed on the file path, so loadThumbnail runs
                        // during composition only when the path changes, not on every
                        // recomposition. Files not in the images category skip the loader and get
                        // null.
                        if (item.fileItem.category == FileCategory.IMAGES) {
                            ThumbnailLoader.loadThumbnail(item.fileItem.path)
                        } else null
                    }

                    // A loaded thumbnail fills the tile with Crop scaling. If no thumbnail is
                    // available, the tile shows a 24dp icon chosen and tinted from the file's
                    // type.
                    if (thumbnail != null) {
                        Image(
                            bitmap = thumbnail,
                            contentDescription = item.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp)
                                .clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(
                            imageVector = getFileIcon(item.fileItem),
                            contentDescription = item.title,
                            modifier = Modifier.size(24.dp),
                            tint = getFileIconColor(item.fileItem)
                        )
                    }

                    // Source badge indicator
                    val sourceColor = getSourceBadgeColor(item.fileItem.source)
                    // The badge is an 8dp dot in the tile's bottom-end corner. It is drawn after
                    // the image or icon so it sits on top, and it appears only when
                    // getSourceBadgeColor returns a color.
                    if (sourceColor != null) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(2.dp)
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(sourceColor)
                        )
                    }
                }
                is QuickJumpItem.Url -> {
                    // URL items get their own tinted inner box with a link icon, which visually
                    // separates them from file and app tiles.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Link,
                            contentDescription = item.title,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.tertiary
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Display Name / Site tag
        Text(
            text = item.title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        // Subtitle
        if (item.subtitle != null) {
            // This line is left out when subtitle is null, so a card without a subtitle is one
            // text line shorter than its neighbours.
            Text(
                text = item.subtitle ?: "",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                fontSize = 8.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Picks a file's icon in a fixed order: a directory check first, then the protected flag, then the
 * category. A protected directory therefore shows the folder icon, and a protected image shows the
 * lock.
 */
private fun getFileIcon(file: FileItem): ImageVector {
    if (file.isDirectory) return Icons.Default.Folder
    if (file.isProtected) return Icons.Default.Lock
    
    // Categories without a case here, such as OTHER or ALL, use the same document icon as
    // DOCUMENTS.
    return when (file.category) {
        FileCategory.IMAGES -> Icons.Default.Image
        FileCategory.VIDEOS -> Icons.Default.VideoFile
        FileCategory.AUDIO -> Icons.Default.AudioFile
        FileCategory.DOCUMENTS -> Icons.Default.Description
        FileCategory.ARCHIVES -> Icons.Default.Archive
        FileCategory.APPS -> Icons.Default.Android
        else -> Icons.Default.Description
    }
}

/**
 * The tint depends only on the category, so directories and protected files still get their
 * category's color even though getFileIcon gives them a folder or lock shape. Categories not
 * listed share the last fallback color.
 */
private fun getFileIconColor(file: FileItem): Color {
    return when (file.category) {
        FileCategory.IMAGES -> Color(0xFF64B5F6)
        FileCategory.VIDEOS -> Color(0xFFFFB74D)
        FileCategory.AUDIO -> Color(0xFFBA68C8)
        FileCategory.DOCUMENTS -> Color(0xFF81C784)
        FileCategory.ARCHIVES -> Color(0xFFFF8A65)
        FileCategory.APPS -> Color(0xFFAED581)
        else -> Color(0xFFB0BEC5)
    }
}

/**
 * Returns a badge color for each listed download source and null for all others. A null result
 * tells the card to draw no badge, so adding a case here is enough to make a new source show a
 * dot.
 */
private fun getSourceBadgeColor(source: DownloadSource): Color? {
    return when (source) {
        DownloadSource.WhatsApp -> Color(0xFF25D366)
        DownloadSource.Telegram -> Color(0xFF2AABEE)
        DownloadSource.Chrome -> Color(0xFFEA4335)
        DownloadSource.Slack -> Color(0xFFE01E5A)
        DownloadSource.Browser -> Color(0xFF4285F4)
        else -> null
    }
}
