/*
 * Renders the downloads feed from the state that DownloadsViewModel publishes: a toolbar (search
 * or selection), a row of source and type filters, and then a loading spinner, an empty or
 * access-problem panel, or a list grouped by time. Local remembered flags decide which dialog is
 * open: single-file send, batch delete, batch send, move, or new folder. The dialogs only gather
 * choices and then call the view models. The new state comes back through uiState and recomposes
 * the screen. Both send paths go through SyncViewModel and then call onNavigateToSync. The file
 * ends with one-line accessors for MutableState and State values and an extension that closes the
 * move picker and moves the selection.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.DownloadSource
import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.ui.components.FolderPickerDialog
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.SyncViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.SyncUiState

/**
 * Reads everything it shows from the uiState flows of the two view models. Filtering, search and
 * time grouping come precomputed as filteredItems and groupedByTime, so this function only lays
 * them out and forwards user actions. Dialog visibility, the file picked for sending and the draft
 * folder name are held in remembered local state. That state lives only while this composable
 * stays in composition, and the view models own the rest.
 */
@Composable
fun DownloadsFeedScreen(
    downloadsViewModel: DownloadsViewModel,
    syncViewModel: SyncViewModel,
    onNavigateToSync: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Collected as Compose state, so each new DownloadsUiState emitted by the view model
    // recomposes the screen. Every read below sees the latest snapshot.
    val uiState by downloadsViewModel.uiState.collectAsState()
    // Non-null opens the single-file send dialog. DownloadsRow's onClickSend sets it, and sending,
    // confirming, cancelling or dismissing that dialog resets it to null.
    var selectedFile by remember { mutableStateOf<FileItem?>(null) }
    // Each show flag below controls one dialog or menu. The selection toolbar callbacks or the
    // toolbar buttons only raise a flag, and the matching block further down does the work.
    var showBatchSend by remember { mutableStateOf(false) }
    var showBatchDelete by remember { mutableStateOf(false) }
    var showMove by remember { mutableStateOf(false) }
    var showSelectionMenu by remember { mutableStateOf(false) }
    var showNewFolder by remember { mutableStateOf(false) }
    // Draft text for the new-folder dialog. The toolbar button resets it to "New Folder" each time
    // it opens the dialog, so a name typed earlier is not carried over.
    var newFolderName by remember { mutableStateOf("") }

    // Toolbar, filter row and content are stacked in this column, with the content taking the
    // remaining height. The AlertDialogs declared inside it still display as separate windows over
    // the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        // --- Toolbar: Normal or Selection ---
        if (uiState.isSelectionMode) {
            // In selection mode the whole search row is swapped for this tinted surface. Its
            // primaryContainer colour at 0.7 alpha makes the mode change visible.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 8.dp),
                shape = RoundedCornerShape(12.dp),
                color = androidx.compose.material3.MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.7f)
            ) {
                // The menu's open flag is hoisted here and passed down with its setter. The send,
                // move and delete callbacks only raise flags that open the batch dialogs defined
                // later in this function.
                SelectionToolbar(
                    vm = downloadsViewModel,
                    uiState = uiState,
                    showMenu = showSelectionMenu,
                    onShowMenuChange = { showSelectionMenu = it },
                    onShowSend = { showBatchSend = true },
                    onShowMove = { showMove = true },
                    onShowDelete = { showBatchDelete = true },
                )
            }
        } else {
        // Search field and toolbar actions
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field does not keep its own text. It shows uiState.searchQuery, and each edit
            // goes to onSearchQueryChanged, so the query stays whatever the view model last
            // published. The trailing icon is enabled only while the query is non-empty.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = { downloadsViewModel.onSearchQueryChanged(it) },
                modifier = Modifier.weight(1f),
                placeholder = { SearchPlaceholder() },
                leadingIcon = { SearchLeadingIcon() },
                trailingIcon = { SearchTrailingIcon(vm = downloadsViewModel, isEnabled = uiState.searchQuery.isNotEmpty()) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // Gap between the search field and the three action buttons.
            Spacer(Modifier.width(6.dp))
            // Opens the new-folder dialog with the default name preloaded.
            IconButton(onClick = {
                showNewFolder = true
                newFolderName = "New Folder"
            }) {
                // Icon content for the new-folder action.
                NewFolderIcon()
            }
            // Once the view model sets isSelectionMode, the next recomposition replaces this row
            // with the selection toolbar above.
            IconButton(onClick = { downloadsViewModel.toggleSelectionMode() }) {
                // Icon for entering selection mode.
                SelectModeIcon()
            }
            // Asks the view model to reload. The same call backs the Retry button in the
            // access-problem panel.
            IconButton(onClick = { downloadsViewModel.refresh() }) {
                // Icon for the refresh action.
                RefreshIcon()
            }
        }
        }

        // --- App Source Filter Dropdown & Category Chips ---
        var showSourceMenu by remember { mutableStateOf(false) }
        // Builds the source menu entries: the default app names first, then the display name of
        // each loaded item's source, with blank names dropped and duplicates removed. distinct
        // keeps the first occurrence, so defaults keep their order. For example, defaults [A, B]
        // plus items from B and C give [A, B, C]. The list is recomputed only when allItems
        // changes.
        val availableSources = remember(uiState.allItems) {
            DownloadSource.DEFAULT_FILTER_APPS
                .plus(uiState.allItems.map { it.source.displayName }.filter { it.isNotBlank() })
                .distinct()
        }

        // Chips can be wider than the screen, so the row scrolls horizontally instead of wrapping.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // "All" category chip
            FilterChip(
                selected = uiState.selectedCategory == FileCategory.ALL && uiState.selectedSource == null,
                onClick = {
                    downloadsViewModel.onCategorySelected(FileCategory.ALL)
                    downloadsViewModel.onSourceSelected(null)
                },
                label = { AllFilterLabel() },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = androidx.compose.material3.MaterialTheme.colorScheme.primaryContainer,
                    selectedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onPrimaryContainer
                )
            )

            // Apps Dropdown
            Box(contentAlignment = Alignment.TopStart) {
                // Shown as selected whenever any source is chosen, and its label then names that
                // source. Tapping the chip only opens the menu. Clearing happens through the
                // trailing button or the menu's first entry.
                FilterChip(
                    selected = uiState.selectedSource != null,
                    onClick = { showSourceMenu = true },
                    label = {
                        Text(
                            if (uiState.selectedSource != null) "App: ${uiState.selectedSource}" else "Filter App..."
                        )
                    },
                    leadingIcon = { SourceFilterIcon() },
                    trailingIcon = {
                        if (uiState.selectedSource != null) {
                            // Clears only the source filter and leaves the category unchanged,
                            // unlike the All chip, which resets both.
                            IconButton(onClick = { downloadsViewModel.onSourceSelected(null) }, modifier = Modifier.size(18.dp)) {
                                // Icon content for clearing the source filter.
                                SourceClearIcon()
                            }
                        } else {
                            // Dropdown arrow shown only while no source is selected.
                            androidx.compose.material3.Icon(
                                imageVector = androidx.compose.material.icons.Icons.Default.ArrowDropDown,
                                contentDescription = "Dropdown",
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = androidx.compose.material3.MaterialTheme.colorScheme.tertiaryContainer,
                        selectedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onTertiaryContainer
                    )
                )
                // Placed in the same Box as the chip, so the menu opens from the chip's position.
                DropdownMenu(
                    expanded = showSourceMenu,
                    onDismissRequest = { showSourceMenu = false }
                ) {
                    // Picking the all-sources entry sets the source to null and closes the menu.
                    DropdownMenuItem(
                        text = { AllSourcesLabel(uiState = uiState) },
                        onClick = {
                            downloadsViewModel.onSourceSelected(null)
                            showSourceMenu = false
                        },
                        trailingIcon = { AllSourcesCheck(uiState = uiState) }
                    )
                    // Divides the all-sources entry from the individual sources.
                    HorizontalDivider()
                    // The check mark uses a case-insensitive comparison, so a stored source whose
                    // case differs from the menu entry is still marked selected.
                    availableSources.forEach { name ->
                        val isSelected = uiState.selectedSource.equals(name, ignoreCase = true)
                        DropdownMenuItem(
                            text = { SourceItemLabel(name = name, isSelected = isSelected) },
                            onClick = {
                                downloadsViewModel.onSourceSelected(name)
                                showSourceMenu = false
                            },
                            trailingIcon = { SourceItemCheck(isSelected = isSelected) }
                        )
                    }
                }
            }

            // Category Dropdown
            Box(contentAlignment = Alignment.TopStart) {
                // Unlike showSourceMenu, this flag is remembered inside the Box, so it belongs to
                // this chip's slot in the composition.
                var showTypeMenu by remember { mutableStateOf(false) }
                // Selected whenever the category is anything other than ALL, and its label then
                // shows that category's label.
                FilterChip(
                    selected = uiState.selectedCategory != FileCategory.ALL,
                    onClick = { showTypeMenu = true },
                    label = {
                        Text(
                            if (uiState.selectedCategory != FileCategory.ALL) "Type: ${uiState.selectedCategory.label}" else "File Type..."
                        )
                    },
                    leadingIcon = { TypeFilterIcon() },
                    trailingIcon = {
                        if (uiState.selectedCategory != FileCategory.ALL) {
                            // Resets only the category to ALL and leaves any source filter in
                            // place.
                            IconButton(onClick = { downloadsViewModel.onCategorySelected(FileCategory.ALL) }, modifier = Modifier.size(18.dp)) {
                                // Icon content for clearing the category filter.
                                TypeClearIcon()
                            }
                        } else {
                            // Dropdown arrow shown only while the category is ALL.
                            androidx.compose.material3.Icon(
                                imageVector = androidx.compose.material.icons.Icons.Default.ArrowDropDown,
                                contentDescription = "Dropdown",
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = androidx.compose.material3.MaterialTheme.colorScheme.secondaryContainer,
                        selectedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onSecondaryContainer
                    )
                )
                // Anchored in the same Box as the type chip.
                DropdownMenu(
                    expanded = showTypeMenu,
                    onDismissRequest = { showTypeMenu = false }
                ) {
                    // Entry that resets the category to ALL. Its label and check receive whether
                    // some other category is currently chosen.
                    DropdownMenuItem(
                        text = { AllTypesLabel(hasSelectedCategory = uiState.selectedCategory != FileCategory.ALL) },
                        onClick = {
                            downloadsViewModel.onCategorySelected(FileCategory.ALL)
                            showTypeMenu = false
                        },
                        trailingIcon = { AllTypesCheck(hasSelectedCategory = uiState.selectedCategory != FileCategory.ALL) }
                    )
                    // Divides the all-types entry from the specific categories.
                    HorizontalDivider()
                    // ALL is left out here because the entry above already stands for it. Each
                    // remaining enum entry, in declaration order, becomes one menu item.
                    FileCategory.entries
                        .filter { it != FileCategory.ALL }
                        .forEach { category ->
                            val isSelected = uiState.selectedCategory == category
                            DropdownMenuItem(
                                text = { CategoryItemLabel(category = category, isSelected = isSelected) },
                                onClick = {
                                    downloadsViewModel.onCategorySelected(category)
                                    showTypeMenu = false
                                },
                                trailingIcon = { CategoryItemCheck(isSelected = isSelected) }
                            )
                        }
                }
            }
        }

        // Loading takes priority: while it is true, neither the empty panels nor the list are
        // shown, even if items exist.
        if (uiState.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Centered spinner filling the content area.
                CircularProgressIndicator()
            }
        } else if (uiState.filteredItems.isEmpty()) {
            // accessIssue is read only when nothing passes the filters. Copying it into a local
            // val lets the null check below smart-cast it, which a delegated state property does
            // not allow.
            val accessIssue = uiState.accessIssue
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // An access problem replaces the ordinary empty message with its title, guidance
                // and recovery buttons.
                if (accessIssue != null) {
                    // Width is capped at 460dp so the guidance text stays readable on wide
                    // screens.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 460.dp)
                            .padding(horizontal = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Decorative icon, so contentDescription is null.
                        Icon(
                            imageVector = Icons.Default.Security,
                            contentDescription = null,
                            modifier = Modifier.size(56.dp),
                            tint = MaterialTheme.colorScheme.tertiary
                        )
                        Spacer(Modifier.height(10.dp))
                        // The problem's title, bold and centered.
                        Text(
                            text = accessIssue.title,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(8.dp))
                        // The guidance text below the title.
                        Text(
                            text = accessIssue.guidance,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(Modifier.height(16.dp))
                        // Row holding the recovery buttons.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The settings button is added only when the issue allows it. Retry is
                            // always offered and calls refresh.
                            if (accessIssue.canOpenPrivacySettings) {
                                Button(onClick = { downloadsViewModel.openPrivacySettings() }) {
                                    // Label content for the settings button.
                                    OpenSettingsLabel()
                                }
                            }
                            // Retry calls the same refresh as the toolbar.
                            OutlinedButton(onClick = { downloadsViewModel.refresh() }) {
                                // Label content for the retry button.
                                RetryLabel()
                            }
                        }
                    }
                } else {
                    // Ordinary empty state, shown when no access issue is set. This includes the
                    // case where search or filters exclude every loaded item.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Headline of the empty state.
                        Text(
                            "No downloaded files found",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(Modifier.height(6.dp))
                        // Hint shown under the headline.
                        Text(
                            "Try clearing search filters or download a file to see it here.",
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        } else {
            // Each time bucket adds a header item followed by its files. Compose's lazy list
            // rejects duplicate keys, so the header keys use a "header_" prefix and the file keys
            // are item ids, which must be unique across all buckets.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Iteration follows the order of groupedByTime as the view model builds it. Each
                // entry is a bucket and its list of items.
                uiState.groupedByTime.forEach { (bucket, items) ->
                    item(key = "header_${bucket.name}") {
                        // The header shows how many files are in its bucket.
                        TimeBucketHeader(bucket = bucket, count = items.size)
                    }

                    // Items are looked up by index in the bucket list, and each key comes from the
                    // item's id so rows keep their state when the list changes.
                    items(
                        count = items.size,
                        key = { index -> items[index].id }
                    ) { index ->
                        val item = items[index]
                        // Each row gets both view models and the navigation callback. Its send
                        // action only stores the file in selectedFile, which opens the dialog
                        // below.
                        DownloadsRow(
                            item = item,
                            vm = downloadsViewModel,
                            syncVm = syncViewModel,
                            onNavigateToSync = onNavigateToSync,
                            onClickSend = { selectedFile = it }
                        )
                    }
                }
                // Trailing spacer item after the last bucket.
                item { FooterSpacer() }
            }
        }

        // Local copy for the same smart-cast reason as accessIssue. The dialog body then uses this
        // snapshot of the chosen file.
        val file = selectedFile
        if (file != null) {
            // The sync state is collected only while this dialog is in composition, so the peer
            // list shown is the one current when the dialog is open.
            val syncState by syncViewModel.uiState.collectAsState()
            AlertDialog(
                onDismissRequest = { selectedFile = null },
                title = { Text("Send File") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Names the file about to be sent.
                        Text("Choose nearby device to send \"${file.name}\":")
                        // With no peers there is nothing to pick, and only guidance text is shown.
                        if (syncState.peers.isEmpty()) {
                            // Message shown when no peers are known.
                            Text("No devices found on Wi-Fi yet. Open the Sync tab to discover or enter IP manually.", color = MaterialTheme.colorScheme.outline)
                        } else {
                            // Each known peer becomes a tappable row.
                            syncState.peers.forEach { peer ->
                                Surface(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Starts the send to that one peer, closes the dialog
                                            // and switches to the sync screen, in that order.
                                            syncViewModel.sendFileToPeer(peer, file)
                                            selectedFile = null
                                            onNavigateToSync()
                                        },
                                    shape = RoundedCornerShape(8.dp),
                                    color = MaterialTheme.colorScheme.surfaceVariant
                                ) {
                                    // Label content for the peer row.
                                    PeerRowLabel(peer = peer)
                                }
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        selectedFile = null
                        onNavigateToSync()
                    }) {
                        // This confirm button sends nothing. It only closes the dialog and
                        // navigates to the sync screen.
                        SendFileConfirmLabel()
                    }
                },
                dismissButton = {
                    TextButton(onClick = { selectedFile = null }) {
                        // Label content for the cancel button.
                        CancelLabel()
                    }
                }
            )
        }

        // --- Batch Operation Dialogs ---
        if (showBatchDelete) {
            // Read at composition time from selectedFileIds, so the title and message show the
            // size of the current selection.
            val count = uiState.selectedFileIds.size
            AlertDialog(
                onDismissRequest = { showBatchDelete = false },
                title = { Text("Delete $count items?") },
                text = {
                    Text("Are you sure you want to permanently delete $count selected files? Any protected system or application files will be safely preserved.")
                },
                confirmButton = {
                    Button(
                        onClick = {
                            showBatchDelete = false
                            downloadsViewModel.deleteSelectedFiles()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                    ) {
                        // Confirm clears the flag before calling deleteSelectedFiles, so the
                        // dialog is gone regardless of how the delete turns out.
                        DeleteLabel()
                    }
                },
                dismissButton = {
                    OutlinedButton(onClick = { showBatchDelete = false }) {
                        // Label content for the cancel button.
                        CancelLabel()
                    }
                }
            )
        }

        // Batch send: the user checks any number of peers, and the selected files go to all of
        // them in one view-model call.
        if (showBatchSend) {
            // Collected only while the batch dialog is shown, like the single-file dialog's sync
            // state.
            val syncState by syncViewModel.uiState.collectAsState()
            // Count taken from the selected ids, used in the title and prompt.
            val selectedCount = uiState.selectedFileIds.size
            // Resolves the selected ids to FileItem objects. Ids with no match in allItems are
            // dropped, so this list can be shorter than selectedCount. It is recomputed only when
            // either input changes.
            val selectedItems = remember(uiState.selectedFileIds, uiState.allItems) {
                uiState.allItems.filter { uiState.selectedFileIds.contains(it.id) }
            }
            // Remembered inside this if-block, so closing the dialog discards the checked set.
            // Reopening starts with no peers checked and the delete option off.
            var checkedPeerIds by remember { mutableStateOf<Set<String>>(emptySet()) }
            // The delete option's checkbox state, discarded on close like the checked set.
            var deleteSourceAfterTransfer by remember { mutableStateOf(false) }

            // Matches the checked ids against the current peer list. A checked id whose peer has
            // left the list is ignored here even though it stays in the set.
            val selectedPeers = syncState.peers.filter { it.id in checkedPeerIds }
            // True only when peers exist and the checked count equals the peer count. For example,
            // 3 peers with 3 checked gives true, and the title button then offers to clear all.
            val isAll = syncState.peers.isNotEmpty() && checkedPeerIds.size == syncState.peers.size
            // Deleting after transfer is not offered once a web peer is among the targets
            val includesRelayOnly = selectedPeers.any { it.id.endsWith(":web") || it.name.contains("(Web)") }

            AlertDialog(
                onDismissRequest = { showBatchSend = false },
                title = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Title with the number of selected files.
                        Text("Send $selectedCount Files")
                        // The select-all button appears only when there are peers to select.
                        if (syncState.peers.isNotEmpty()) {
                            // Toggles between no peers and every current peer, depending on isAll.
                            TextButton(
                                onClick = {
                                    checkedPeerIds = if (isAll) emptySet() else syncState.peers.map { it.id }.toSet()
                                }
                            ) {
                                // Label content for the select-all button.
                                SelectAllLabel(isAll = isAll)
                            }
                        }
                    }
                },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Prompt text above the peer list.
                        Text("Check one or more devices to send $selectedCount files simultaneously:")
                        // With no peers, guidance text replaces the list.
                        if (syncState.peers.isEmpty()) {
                            // Message shown when no peers are found.
                            Text("No devices found on Wi-Fi. Make sure the other device has OmniFiles open or use the Sync tab.", color = MaterialTheme.colorScheme.outline)
                        } else {
                            // Each peer row toggles its id in the set.
                            syncState.peers.forEach { peer ->
                                val isChecked = peer.id in checkedPeerIds
                                // Row background marks whether the peer is checked.
                                Surface(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Adds or removes this peer's id and assigns a new
                                            // immutable set. Replacing the value is what triggers
                                            // recomposition.
                                            checkedPeerIds = if (isChecked) {
                                                checkedPeerIds - peer.id
                                            } else {
                                                checkedPeerIds + peer.id
                                            }
                                        },
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (isChecked) {
                                        // Highlight for a checked peer.
                                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                                    } else {
                                        // Background for an unchecked peer.
                                        MaterialTheme.colorScheme.surfaceVariant
                                    }
                                ) {
                                    // Label content showing the peer and its checked state.
                                    PeerCheckLabel(peer = peer, isChecked = isChecked)
                                }
                            }
                            // The delete-after-transfer row appears only when at least one peer is
                            // checked and none of them is a web peer.
                            if (selectedPeers.isNotEmpty() && !includesRelayOnly) {
                                // The whole row is clickable, as well as the checkbox itself.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { deleteSourceAfterTransfer = !deleteSourceAfterTransfer },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Checkbox bound to deleteSourceAfterTransfer.
                                    Checkbox(
                                        checked = deleteSourceAfterTransfer,
                                        onCheckedChange = { deleteSourceAfterTransfer = it }
                                    )
                                    // The text turns to the error colour while the option is on.
                                    Text(
                                        text = "Remove from this device after verified transfer",
                                        color = if (deleteSourceAfterTransfer) {
                                            MaterialTheme.colorScheme.error
                                        } else {
                                            MaterialTheme.colorScheme.onSurfaceVariant
                                        },
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                },
                confirmButton = {
                    if (selectedPeers.isNotEmpty()) {
                        // Recomputed at each composition. If the box was ticked and a web peer is
                        // then checked, the row hides and this becomes false, while the remembered
                        // flag itself stays true. Unchecking the web peer shows the box ticked
                        // again.
                        val deleteSource = deleteSourceAfterTransfer && !includesRelayOnly
                        // One click sends all selectedItems to all selectedPeers with the final
                        // delete choice. It then closes the dialog, leaves selection mode and
                        // navigates to the sync screen, in that order.
                        Button(
                            onClick = {
                                syncViewModel.sendFilesToMultiplePeers(
                                    selectedPeers,
                                    selectedItems,
                                    deleteSource
                                )
                                showBatchSend = false
                                downloadsViewModel.exitSelectionMode()
                                onNavigateToSync()
                            },
                            colors = if (deleteSource) {
                                // Error colouring signals that this send also removes the files
                                // from this device.
                                ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                            } else {
                                // Default colours when no deletion is requested.
                                ButtonDefaults.buttonColors()
                            }
                        ) {
                            // Label content, given the delete choice and the chosen peers.
                            SendLabel(deleteSource = deleteSource, selectedPeers = selectedPeers)
                        }
                    } else {
                        // With no peer checked, the confirm slot sends nothing and only closes the
                        // dialog and navigates to sync.
                        TextButton(onClick = {
                            showBatchSend = false
                            onNavigateToSync()
                        }) {
                            // Label content for this navigate-only button.
                            SendNoneLabel()
                        }
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showBatchSend = false }) {
                        // Label content for the cancel button.
                        CancelLabel()
                    }
                }
            )
        }

        if (showMove) {
            // Count drives the title's plural. For example, 1 gives "Move 1 File" and 3 gives
            // "Move 3 Files".
            val count = uiState.selectedFileIds.size
            // Paths of the selected items that are still in allItems, passed to the picker as
            // excludePaths.
            val selectedPaths = uiState.allItems.filter { uiState.selectedFileIds.contains(it.id) }.map { it.path }
            // The picker reads folders through the view model's fileRepository. onPick closes the
            // picker before calling moveSelectedFiles with the chosen path.
            FolderPickerDialog(
                title = "Move $count ${if (count == 1) "File" else "Files"}",
                fileRepository = downloadsViewModel.fileRepository,
                excludePaths = selectedPaths,
                onDismiss = { showMove = false },
                onPick = { picked ->
                    showMove = false
                    downloadsViewModel.moveSelectedFiles(picked)
                }
            )
        }

        // New-folder dialog: the text field edits the local draft, and the confirm button is
        // delegated to NewFolderConfirm.
        if (showNewFolder) {
            // Dismissing or cancelling only hides the dialog. The draft stays until the toolbar
            // button resets it.
            AlertDialog(
                onDismissRequest = { showNewFolder = false },
                title = { Text("New Folder") },
                text = {
                    OutlinedTextField(
                        value = newFolderName,
                        onValueChange = { newFolderName = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { FolderNameLabel() },
                        singleLine = true
                    )
                },
                confirmButton = {
                    NewFolderConfirm(vm = downloadsViewModel, isShowing = { showNewFolder = it }, name = newFolderName)
                },
                dismissButton = {
                    OutlinedButton(onClick = { showNewFolder = false }) {
                        // Label content for the cancel button.
                        CancelLabel()
                    }
                }
            )
        }

    }
}

// Small helpers that read and write the Compose state held by DownloadsFeedScreen,
// and the action that moves the selected files to a chosen folder.

private fun readFocusedItem(state: MutableState<FileItem?>): FileItem? = state.value

/**
 * Writes go straight to the MutableState's value, so any composable reading that state recomposes.
 */
private fun writeFocusedItem(state: MutableState<FileItem?>, item: FileItem?) {
    // Plain assignment with no checks. The matching reader returns the same value.
    state.value = item
}

/**
 * Returns the current text held by the state.
 */
private fun readSearchText(state: MutableState<String>) = state.value

/**
 * Replaces the held text with the given value.
 */
private fun writeSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Each Boolean reader below returns the state's current value unchanged.
 */
private fun readShowSheet(state: MutableState<Boolean>) = state.value

/**
 * Each Boolean writer below assigns its argument directly to the state's value.
 */
private fun writeShowSheet(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowConfirm(state: MutableState<Boolean>) = state.value

private fun writeShowConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowProgress(state: MutableState<Boolean>) = state.value

private fun writeShowProgress(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowDetails(state: MutableState<Boolean>) = state.value

private fun writeShowDetails(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowSyncPrompt(state: MutableState<Boolean>) = state.value

private fun writeShowSyncPrompt(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSortMenuExpanded(state: MutableState<Boolean>) = state.value

private fun writeSortMenuExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readItemMenuExpanded(state: MutableState<Boolean>) = state.value

private fun writeItemMenuExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Returns the set currently held by the state.
 */
private fun readSelectedPaths(state: MutableState<Set<String>>) = state.value

/**
 * Replaces the whole set. The caller passes a new set rather than a changed one.
 */
private fun writeSelectedPaths(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

/**
 * Reads the move-picker flag.
 */
private fun readShowMove(state: MutableState<Boolean>) = state.value

/**
 * Sets the move-picker flag, which this file's extension below uses.
 */
private fun writeShowMove(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Closes the move picker and moves the selected files to the chosen folder.
private fun DownloadsViewModel.moveSelectedTo(
    from: MutableState<Boolean>,
    destinationPath: String,
) {
    // The flag is cleared before the move starts, matching the order in the screen's onPick.
    writeShowMove(from, false)
    // Delegates to the view model's move for whatever files are selected at the time of the call.
    moveSelectedFiles(destinationPath)
}

/**
 * Returns the current snapshot of the downloads state without subscribing to later changes.
 */
private fun readUiState(state: State<DownloadsUiState>) = state.value

/**
 * Returns the current snapshot of the sync state.
 */
private fun readSyncState(state: State<SyncUiState>) = state.value

/**
 * Returns the same snapshot as readSyncState.
 */
private fun readSyncStateForSheet(state: State<SyncUiState>) = state.value
