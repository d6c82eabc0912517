/*
 * Shows one of two views, chosen by showRecentDownloads: a recent-downloads list whose items,
 * search, filters and selection live in DownloadsViewModel, or a folder browser whose listing,
 * search and selection live in local Compose state. The local helpers (loadFiles, openFolder,
 * openDownloadsFolder, refreshCurrentView, toggleSelection, exitSelection) send each action to the
 * view model or to the local state depending on that flag. This lets one header, search field, row
 * composable and set of dialogs serve both views. Selection mode replaces the header with an
 * action bar whose menu opens the delete, bulk send and move dialogs; each acts on the selected
 * ids and then refreshes the current view. Repository work such as listing, creating, deleting and
 * moving runs in coroutines launched from the composition's scope.
 */
package com.galtavel.explorer.ui.screens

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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galtavel.explorer.model.DownloadSource
import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.FolderAccessIssue
import com.galtavel.explorer.ui.components.FolderPickerDialog
import com.galtavel.explorer.ui.components.QuickJumpDock
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.QuickJumpViewModel
import com.galtavel.explorer.viewmodel.SyncViewModel
import kotlinx.coroutines.launch

@Composable
fun FolderBrowserScreen(
    fileRepository: FileRepository,
    downloadsViewModel: DownloadsViewModel,
    quickJumpViewModel: QuickJumpViewModel,
    onSendFileToPeer: (FileItem) -> Unit,
    onShareViaQr: (FileItem) -> Unit,
    syncViewModel: SyncViewModel? = null,
    onOpenSync: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Coroutines launched here are cancelled when the screen leaves composition, so a listing,
    // delete or move still running at that point does not finish its follow-up state updates.
    val scope = rememberCoroutineScope()
    // Read only while showRecentDownloads is true: its loading flag, filteredItems, allItems,
    // selection, search query, source and category filters, and access issue drive the
    // recent-downloads view.
    val viewModelState by downloadsViewModel.uiState.collectAsState()

    // Flags kept with rememberSaveable survive recreation; those kept with plain remember reset.
    // The default of true opens the screen on recent downloads.
    var showRecentDownloads by rememberSaveable { mutableStateOf(true) }
    // True only after openDownloadsFolder. It separates the default download folder from any other
    // folder: it picks the search placeholder and makes the move dialog start with no initial
    // path.
    var showManualDownloadsBrowser by rememberSaveable { mutableStateOf(false) }
    // The default path is computed once, on first composition. After that the saved value wins, so
    // a recreated screen reopens the last folder.
    var selectedFolder by rememberSaveable { mutableStateOf(fileRepository.getDefaultDownloadPath()) }
    // Unfiltered listing of selectedFolder, written only by loadFiles. displayedFiles derives the
    // search-filtered view from it.
    var files by remember { mutableStateOf<List<FileItem>>(emptyList()) }
    // Set only when a listing fails and cleared at the start of every load, so it always refers to
    // the latest load of selectedFolder.
    var accessIssue by remember { mutableStateOf<FolderAccessIssue?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var isGridView by rememberSaveable { mutableStateOf(false) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // The folder browser's own selection mode. The recent-downloads view keeps its selection flag
    // in the view model instead, and loadFiles turns this off on every load.
    var isSelectionModeManual by remember { mutableStateOf(false) }
    // Holds FileItem.id values from the current listing. Each change assigns a new set rather than
    // mutating one, and that assignment is what triggers recomposition.
    var selectedFileIdsManual by remember { mutableStateOf(setOf<String>()) }
    var showCreateFolderDialog by remember { mutableStateOf(false) }
    // Prefilled with "New Folder" by every entry point that opens the create dialog, so a previous
    // name never carries over.
    var newFolderName by remember { mutableStateOf("") }
    var showSelectionMenu by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showBulkSendDialog by remember { mutableStateOf(false) }
    var showMoveDialog by remember { mutableStateOf(false) }
    var showViewMenu by remember { mutableStateOf(false) }

    // When this is non-null, the per-file send dialog further down is shown. The row's send button
    // sets it, and each of that dialog's exits sets it back to null.
    var itemToSend by remember { mutableStateOf<FileItem?>(null) }

    // Starts a listing of path and resets the issue, the manual selection and selection mode
    // before it waits. Callers must assign selectedFolder before calling, because the result is
    // kept only when path still equals selectedFolder.
    fun loadFiles(path: String) {
        scope.launch {
            isLoading = true
            accessIssue = null
            isSelectionModeManual = false
            selectedFileIdsManual = emptySet()
            // On failure the listing is emptied, so the empty-state branch shows the access issue
            // instead of stale entries. A load for a folder that is no longer selected is dropped:
            // the newer load for the selected folder sets the listing.
            val result = fileRepository.getFilesInFolder(path)
            if (path != selectedFolder) return@launch
            result
                .onSuccess { folderFiles ->
                    files = folderFiles
                    isLoading = false
                }
                .onFailure { error ->
                    accessIssue = fileRepository.describeFolderAccessIssue(path, error)
                    files = emptyList()
                    isLoading = false
                }
        }
    }

    // The listing is not saved with the folder, so a recreated screen lists the folder again.
    LaunchedEffect(Unit) { if (!showRecentDownloads) loadFiles(selectedFolder) }

    // Clears the view model's selected ids, leaves the recent view and sets selectedFolder before
    // loadFiles. The listing result is checked against selectedFolder, so that order is required
    // for it to be kept.
    fun openDownloadsFolder() {
        downloadsViewModel.deselectAll()
        showRecentDownloads = false
        showManualDownloadsBrowser = true
        searchQuery = ""
        selectedFolder = fileRepository.getDefaultDownloadPath()
        loadFiles(fileRepository.getDefaultDownloadPath())
    }

    // Same order as openDownloadsFolder, but it clears showManualDownloadsBrowser, so the
    // placeholder reads "Search this folder" and a move starts from this folder.
    fun openFolder(path: String) {
        showRecentDownloads = false
        showManualDownloadsBrowser = false
        searchQuery = ""
        selectedFolder = path
        loadFiles(path)
    }

    // In the recent view this asks the view model to reload. Otherwise it relists selectedFolder,
    // which also ends manual selection mode through loadFiles.
    fun refreshCurrentView() {
        if (showRecentDownloads) {
            downloadsViewModel.refresh()
        } else {
            loadFiles(selectedFolder)
        }
    }

    // Adds the id if absent and removes it if present. Example: with {a, b} selected, toggling b
    // leaves {a}, and toggling c gives {a, b, c}.
    fun toggleSelection(file: FileItem) {
        if (showRecentDownloads) {
            downloadsViewModel.toggleFileSelection(file.id)
        } else {
            selectedFileIdsManual = if (file.id in selectedFileIdsManual) {
                selectedFileIdsManual - file.id
            } else {
                selectedFileIdsManual + file.id
            }
        }
    }

    // In the recent view this flips the view model's selection flag. That ends selection only
    // because the caller, the close button of the selection bar, is shown only while selection
    // mode is on.
    fun exitSelection() {
        if (showRecentDownloads) {
            downloadsViewModel.toggleSelectionMode()
        } else {
            isSelectionModeManual = false
            selectedFileIdsManual = emptySet()
        }
    }

    // Row for one item in either view. A click toggles selection while selection is active,
    // otherwise opens a directory with openFolder (which leaves the recent view) or opens a file
    // through the repository.
    @Composable
    fun FileEntry(file: FileItem) {
        // Both values follow the current view, so the same row composable reads the view model's
        // selection in recent downloads and the local set in the folder browser.
        val selectionActive = if (showRecentDownloads) viewModelState.isSelectionMode else isSelectionModeManual
        val selected = if (showRecentDownloads) {
            file.id in viewModelState.selectedFileIds
        } else {
            file.id in selectedFileIdsManual
        }
        Surface(
            onClick = {
                when {
                    selectionActive -> toggleSelection(file)
                    file.isDirectory -> openFolder(file.path)
                    else -> fileRepository.openFile(file.path)
                }
            },
            shape = RoundedCornerShape(12.dp),
            color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox and the row click both call toggleSelection, so either one flips
                // the same id.
                if (selectionActive) {
                    Checkbox(checked = selected, onCheckedChange = { toggleSelection(file) })
                }
                Icon(
                    imageVector = if (file.isDirectory) Icons.Default.Folder else Icons.Default.Description,
                    contentDescription = null
                )
                // Grid cells allow two lines for the name; the list keeps one line and ends longer
                // names with an ellipsis.
                Text(
                    text = file.name,
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    maxLines = if (isGridView) 2 else 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Send and QR actions appear only for files outside selection mode. Send does not
                // call onSendFileToPeer directly: it sets itemToSend so the send dialog below can
                // pick peers first.
                if (!selectionActive && !file.isDirectory) {
                    IconButton(onClick = { itemToSend = file }) {
                        Icon(imageVector = Icons.Default.Send, contentDescription = "Send to device")
                    }
                    IconButton(onClick = { onShareViaQr(file) }) {
                        Icon(imageVector = Icons.Default.QrCode, contentDescription = "Share via QR")
                    }
                }
            }
        }
    }

    // peerIds and peerNames are parallel lists paired by index, so peerNames needs at least as
    // many entries as peerIds. Both callers build them from the same peers list, which keeps them
    // the same length and order.
    @Composable
    fun PeerChecklist(
        peerIds: List<String>,
        peerNames: List<String>,
        selectedPeerIds: Set<String>,
        onToggle: (String) -> Unit
    ) {
        peerIds.forEachIndexed { index, peerId ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = peerId in selectedPeerIds, onCheckedChange = { onToggle(peerId) })
                Text(text = peerNames[index], style = MaterialTheme.typography.bodyMedium)
            }
        }
    }

    // Recomputed only when files or searchQuery change. A blank query returns the full listing;
    // otherwise the trimmed query is matched case-insensitively anywhere in the name, so " rep "
    // matches "Report.pdf".
    val displayedFiles = remember(files, searchQuery) {
        if (searchQuery.isBlank()) files
        else files.filter { it.name.contains(searchQuery.trim(), ignoreCase = true) }
    }

    // These three values give the selection bar and the dialogs one view of selection, whichever
    // view is active.
    val isSelectionMode = if (showRecentDownloads) viewModelState.isSelectionMode else isSelectionModeManual
    val selectedFileIds = if (showRecentDownloads) viewModelState.selectedFileIds else selectedFileIdsManual
    // selectionCount is the number of items currently visible (filtered recents or search-filtered
    // folder entries) and is the denominator in "3 of 10 selected".
    val selectionCount = if (showRecentDownloads) viewModelState.filteredItems.size else displayedFiles.size

    // The top area is either the selection action bar or the normal header followed by the search
    // field, so the search field is hidden while selecting.
    Column(modifier = modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        if (isSelectionMode) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.7f)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { exitSelection() }) {
                        Icon(imageVector = Icons.Default.Close, contentDescription = "Exit selection")
                    }
                    Text(
                        text = "${selectedFileIds.size} of $selectionCount selected",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall
                    )
                    // The selectionCount > 0 check keeps an empty list from counting as all
                    // selected, since 0 == 0. With 4 of 4 selected the button reads "Clear"; with
                    // 3 of 4 it reads "Select all".
                    val allSelected = selectionCount > 0 && selectedFileIds.size == selectionCount
                    TextButton(onClick = {
                        if (showRecentDownloads) {
                            if (allSelected) downloadsViewModel.deselectAll() else downloadsViewModel.selectAll()
                        } else {
                            // Select all takes only displayedFiles, so with a search active only
                            // the matching entries are selected, not the whole folder.
                            selectedFileIdsManual = if (allSelected) emptySet() else displayedFiles.map { it.id }.toSet()
                        }
                    }) {
                        Text(if (allSelected) "Clear" else "Select all")
                    }
                    Box {
                        IconButton(onClick = { showSelectionMenu = true }) {
                            Icon(imageVector = Icons.Default.MoreVert, contentDescription = "More actions")
                        }
                        DropdownMenu(expanded = showSelectionMenu, onDismissRequest = { showSelectionMenu = false }) {
                            // Needs syncViewModel as well as a selection, because the bulk send
                            // dialog is composed only when syncViewModel is non-null.
                            DropdownMenuItem(
                                text = { Text("Send to devices") },
                                enabled = selectedFileIds.isNotEmpty() && syncViewModel != null,
                                onClick = {
                                    showSelectionMenu = false
                                    showBulkSendDialog = true
                                }
                            )
                            // Move and Delete need at least one selected id; their dialogs turn
                            // those ids into paths when they open or confirm.
                            DropdownMenuItem(
                                text = { Text("Move") },
                                enabled = selectedFileIds.isNotEmpty(),
                                onClick = {
                                    showSelectionMenu = false
                                    showMoveDialog = true
                                }
                            )
                            DropdownMenuItem(
                                text = { Text("Delete") },
                                enabled = selectedFileIds.isNotEmpty(),
                                onClick = {
                                    showSelectionMenu = false
                                    showDeleteDialog = true
                                }
                            )
                        }
                    }
                }
            }
        } else {
            // Normal header: the title names the active view, and only the folder browser shows
            // selectedFolder under it.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 8.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = if (showRecentDownloads) "Recent downloads" else "Folders",
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                        if (!showRecentDownloads) {
                            Text(
                                text = selectedFolder,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    // The layout choice is saved and shared by both views; FileEntry also reads it
                    // to allow two-line names in the grid.
                    IconButton(onClick = { isGridView = !isGridView }) {
                        Icon(
                            imageVector = if (isGridView) Icons.Default.ViewList else Icons.Default.GridView,
                            contentDescription = "Toggle layout"
                        )
                    }
                    // Refreshes the active view and the quick-jump data together, matching the
                    // Refresh button on the recent-downloads access-issue screen.
                    IconButton(onClick = {
                        refreshCurrentView()
                        quickJumpViewModel.refresh()
                    }) {
                        Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                    Box {
                        IconButton(onClick = { showViewMenu = true }) {
                            Icon(imageVector = Icons.Default.MoreVert, contentDescription = "More options")
                        }
                        DropdownMenu(expanded = showViewMenu, onDismissRequest = { showViewMenu = false }) {
                            // Returns to recent downloads without reloading it and keeps the
                            // folder listing in memory. Only the local search query is cleared;
                            // the view model's query is kept.
                            DropdownMenuItem(
                                text = { Text("Recent downloads") },
                                onClick = {
                                    showViewMenu = false
                                    showRecentDownloads = true
                                    showManualDownloadsBrowser = false
                                    searchQuery = ""
                                }
                            )
                            // Always opens the default download folder, not the last folder
                            // browsed.
                            DropdownMenuItem(
                                text = { Text("Browse folders") },
                                onClick = {
                                    showViewMenu = false
                                    openDownloadsFolder()
                                }
                            )
                            // The target folder is chosen when the dialog is composed: the default
                            // download path in the recent view, selectedFolder otherwise.
                            DropdownMenuItem(
                                text = { Text("New folder") },
                                onClick = {
                                    showViewMenu = false
                                    newFolderName = "New Folder"
                                    showCreateFolderDialog = true
                                }
                            )
                            // Enters selection in the active view's own state holder: the view
                            // model's flag for recents, the local flag for folders.
                            DropdownMenuItem(
                                text = { Text("Select") },
                                enabled = !isSelectionMode,
                                onClick = {
                                    showViewMenu = false
                                    if (showRecentDownloads) {
                                        downloadsViewModel.toggleSelectionMode()
                                    } else {
                                        isSelectionModeManual = true
                                    }
                                }
                            )
                        }
                    }
                }
            }
            // Each view keeps its own query. The field shows and edits the view model's query in
            // recent downloads and the local query in the folder browser.
            val displayedQuery = if (showRecentDownloads) viewModelState.searchQuery else searchQuery
            OutlinedTextField(
                value = displayedQuery,
                onValueChange = {
                    if (showRecentDownloads) downloadsViewModel.onSearchQueryChanged(it) else searchQuery = it
                },
                modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                placeholder = {
                    Text(
                        when {
                            showRecentDownloads -> "Search recent downloads"
                            // The default download folder gets its own placeholder only when it
                            // was opened through openDownloadsFolder; the same folder reached
                            // through openFolder reads "Search this folder".
                            showManualDownloadsBrowser -> "Search Downloads folder"
                            else -> "Search this folder"
                        }
                    )
                },
                leadingIcon = { Icon(imageVector = Icons.Default.Search, contentDescription = null) },
                trailingIcon = {
                    if (displayedQuery.isNotEmpty()) {
                        // Clearing writes "" to whichever query the field is bound to, so the
                        // other view's query is unchanged.
                        IconButton(onClick = {
                            if (showRecentDownloads) downloadsViewModel.onSearchQueryChanged("") else searchQuery = ""
                        }) {
                            Icon(imageVector = Icons.Default.Clear, contentDescription = "Clear search")
                        }
                    }
                },
                singleLine = true,
                maxLines = 1,
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
                )
            )
        }

        // Lists the default filter apps first, then source names seen in the items, with blanks
        // dropped and duplicates removed keeping first order. Example: defaults [A, B] plus items
        // [B, C, ""] gives [A, B, C]. It is recomputed only when allItems changes.
        val sources = remember(viewModelState.allItems) {
            val itemSources = viewModelState.allItems.map { it.source.displayName }.filter { it.isNotBlank() }
            (DownloadSource.DEFAULT_FILTER_APPS + itemSources).distinct()
        }

        // The quick-jump dock and filter chips appear only in the recent view outside selection.
        // The dock's callbacks open files through the repository, change the source and category
        // filters, open the download folder, enter selection mode and open the create-folder
        // dialog.
        if (showRecentDownloads && !isSelectionMode) {
            QuickJumpDock(
                quickJumpViewModel,
                { file -> fileRepository.openFile(file.path) },
                viewModelState.selectedSource,
                viewModelState.selectedCategory,
                sources,
                // The dock reports "All Apps" as "", which clears the source filter.
                { source -> downloadsViewModel.onSourceSelected(source.ifEmpty { null }) },
                { category -> downloadsViewModel.onCategorySelected(category) },
                {
                    // Closing the view menu here mirrors the menu's own "Browse folders" item
                    // before the download folder opens.
                    showViewMenu = false
                    openDownloadsFolder()
                },
                { downloadsViewModel.toggleSelectionMode() },
                {
                    newFolderName = "New Folder"
                    showCreateFolderDialog = true
                }
            )
            // The chip row appears when a source filter is set or the category is not ALL. Each
            // chip clears only its own filter, and "Clear all" resets both.
            if (viewModelState.selectedSource != null || viewModelState.selectedCategory != FileCategory.ALL) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val activeSource = viewModelState.selectedSource
                    if (activeSource != null) {
                        FilterChip(
                            selected = true,
                            onClick = { downloadsViewModel.onSourceSelected(null) },
                            label = { Text(activeSource) },
                            trailingIcon = {
                                Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(16.dp))
                            }
                        )
                    }
                    // The chip label is the category's enum constant name as written in
                    // FileCategory.
                    if (viewModelState.selectedCategory != FileCategory.ALL) {
                        FilterChip(
                            selected = true,
                            onClick = { downloadsViewModel.onCategorySelected(FileCategory.ALL) },
                            label = { Text(viewModelState.selectedCategory.name) },
                            trailingIcon = {
                                Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(16.dp))
                            }
                        )
                    }
                    TextButton(onClick = {
                        downloadsViewModel.onSourceSelected(null)
                        downloadsViewModel.onCategorySelected(FileCategory.ALL)
                    }) {
                        Text("Clear all")
                    }
                }
            }
        }

        // Recent-downloads body: a spinner while the view model loads, an access-issue or empty
        // screen when nothing passes the filters, otherwise a grid or list of FileEntry rows.
        if (showRecentDownloads) {
            if (viewModelState.isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else if (viewModelState.filteredItems.isEmpty()) {
                // An access issue from the view model takes priority over the plain empty message
                // whenever the filtered list is empty.
                val issue = viewModelState.accessIssue
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (issue != null) {
                        Column(modifier = Modifier.widthIn(max = 460.dp).padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(imageVector = Icons.Default.Security, contentDescription = null, modifier = Modifier.size(56.dp), tint = MaterialTheme.colorScheme.tertiary)
                            Spacer(modifier = Modifier.height(10.dp))
                            Text(text = issue.title, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(text = issue.guidance, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                            Spacer(modifier = Modifier.height(16.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                                if (issue.canOpenPrivacySettings) {
                                    // Here the settings screen is opened through the view model;
                                    // the folder browser's issue screen uses the repository for
                                    // the same button.
                                    Button(onClick = { downloadsViewModel.openPrivacySettings() }) { Text("Open settings") }
                                }
                                // Refreshes quick-jump data along with the downloads, like the
                                // header's Refresh button.
                                OutlinedButton(onClick = { downloadsViewModel.refresh(); quickJumpViewModel.refresh() }) { Text("Refresh") }
                            }
                            Spacer(modifier = Modifier.height(10.dp))
                            // Leads into the folder browser at the default download folder as a
                            // way round the recent list.
                            TextButton(onClick = { openDownloadsFolder() }) { Text("Browse folders") }
                        }
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(imageVector = Icons.Default.Home, contentDescription = null, modifier = Modifier.size(56.dp), tint = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(text = "No recent downloaded files found", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleMedium)
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(text = "Try clearing filters or browse folders directly.", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodyMedium)
                            Spacer(modifier = Modifier.height(14.dp))
                            OutlinedButton(onClick = { openDownloadsFolder() }) { Text("Browse") }
                        }
                    }
                }
            } else if (isGridView) {
                LazyVerticalGrid(columns = GridCells.Adaptive(minSize = 135.dp), modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Items are keyed by id, which must be unique within the list for the lazy
                    // grid and list; the key keeps a row's state attached to its item when the
                    // list changes.
                    items(viewModelState.filteredItems, key = { it.id }) { file ->
                        FileEntry(file)
                    }
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(viewModelState.filteredItems, key = { it.id }) { file ->
                        FileEntry(file)
                    }
                }
            }
        } else {
            // Folder-browser body: the same spinner, empty-state, grid and list structure, fed by
            // isLoading, accessIssue and displayedFiles.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else if (displayedFiles.isEmpty()) {
                val issue = accessIssue
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // A failed load empties files, so this branch is reached. The issue is shown
                    // only with no search active; with a query, the "no match" message shows
                    // instead.
                    if (issue != null && searchQuery.isBlank()) {
                        Column(modifier = Modifier.widthIn(max = 460.dp).padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(imageVector = Icons.Default.Security, contentDescription = null, modifier = Modifier.size(56.dp), tint = MaterialTheme.colorScheme.tertiary)
                            Spacer(modifier = Modifier.height(10.dp))
                            Text(text = issue.title, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(text = issue.guidance, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                            Spacer(modifier = Modifier.height(16.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                                if (issue.canOpenPrivacySettings) {
                                    Button(onClick = { fileRepository.openFolderPrivacySettings() }) { Text("Open settings") }
                                }
                                // Retry relists selectedFolder through refreshCurrentView, since
                                // this branch is reached only outside the recent view.
                                OutlinedButton(onClick = { refreshCurrentView() }) { Text("Retry") }
                            }
                        }
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                imageVector = if (searchQuery.isNotBlank()) Icons.Default.Search else Icons.Default.Folder,
                                contentDescription = null,
                                modifier = Modifier.size(56.dp),
                                tint = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = if (searchQuery.isNotBlank()) "No files or folders matching \"$searchQuery\"" else "This folder is empty",
                                color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            if (searchQuery.isNotBlank()) {
                                // Clearing the query restores the full listing from files without
                                // listing the folder again.
                                OutlinedButton(onClick = { searchQuery = "" }) { Text("Clear search") }
                            } else {
                                // "Create folder" sets up the same dialog as the menu item,
                                // targeting selectedFolder.
                                OutlinedButton(onClick = {
                                    newFolderName = "New Folder"
                                    showCreateFolderDialog = true
                                }) { Text("Create folder") }
                            }
                        }
                    }
                }
            } else if (isGridView) {
                LazyVerticalGrid(columns = GridCells.Adaptive(minSize = 135.dp), modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(displayedFiles, key = { it.id }) { file ->
                        FileEntry(file)
                    }
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(displayedFiles, key = { it.id }) { file ->
                        FileEntry(file)
                    }
                }
            }
        }
    }

    // A local copy of itemToSend allows the null check to smart-cast it, because a delegated state
    // variable cannot be smart-cast.
    val pendingItem = itemToSend
    if (pendingItem != null) {
        if (syncViewModel != null) {
            // Sync state is collected only while the per-file dialog is composed.
            val syncState by syncViewModel.uiState.collectAsState()
            var sendStatus by remember { mutableStateOf("") }
            // Keyed to the item id, so choosing another file resets the peer choice and the
            // sending flag even if the dialog never left composition.
            var selectedPeerIds by remember(pendingItem.id) { mutableStateOf(setOf<String>()) }
            var isSending by remember(pendingItem.id) { mutableStateOf(false) }
            // Runs once each time the dialog enters composition and asks for peer discovery only
            // when no peers are known yet.
            LaunchedEffect(Unit) {
                if (syncState.peers.isEmpty()) syncViewModel.refreshPeers()
            }
            // Drops chosen ids whose peers are gone from the latest list. Example: {a, b} chosen
            // while peers become [a, c] leaves {a}.
            LaunchedEffect(syncState.peers) {
                selectedPeerIds = selectedPeerIds.intersect(syncState.peers.map { it.id }.toSet())
            }
            val selectedPeers = syncState.peers.filter { selectedPeerIds.contains(it.id) }
            // A size comparison suffices because selectedPeerIds is kept to current peer ids by
            // the effect above.
            val allPeersSelected = syncState.peers.isNotEmpty() && selectedPeerIds.size == syncState.peers.size
            // Web peers are identified by an id suffix or a name marker
            val includesWebPeer = selectedPeers.any { it.id.endsWith(":web") || it.name.contains("(Web)") }
            AlertDialog(
                onDismissRequest = { itemToSend = null },
                confirmButton = {
                    Row {
                        // Hands the file to the caller's own send flow and closes this dialog.
                        TextButton(onClick = {
                            onSendFileToPeer(pendingItem)
                            itemToSend = null
                        }) { Text("More options") }
                        // Sends the one file to each selected peer in turn as a single-element
                        // list, then closes the dialog by clearing itemToSend. It stays disabled
                        // until at least one peer is chosen.
                        Button(
                            onClick = {
                                isSending = true
                                selectedPeers.forEach { peer -> syncViewModel.sendMultipleFilesToPeer(peer, listOf(pendingItem)) }
                                itemToSend = null
                            },
                            enabled = selectedPeers.isNotEmpty() && !isSending
                        ) { Text(if (includesWebPeer) "Send (web)" else "Send") }
                    }
                },
                dismissButton = { TextButton(onClick = { itemToSend = null }) { Text("Cancel") } },
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "Send to device", modifier = Modifier.weight(1f))
                        // Toggles between every current peer and none; the label follows
                        // allPeersSelected.
                        TextButton(onClick = {
                            selectedPeerIds = if (allPeersSelected) emptySet() else syncState.peers.map { it.id }.toSet()
                        }) { Text(if (allPeersSelected) "Clear" else "Select all") }
                    }
                },
                text = {
                    Column {
                        Text(text = pendingItem.name, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Spacer(modifier = Modifier.height(8.dp))
                        if (syncState.peers.isEmpty()) {
                            Text(text = "No devices found", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // Sets a status line and asks for discovery again; the list fills in
                            // when syncState.peers changes.
                            TextButton(onClick = {
                                sendStatus = "Looking for devices..."
                                syncViewModel.refreshPeers()
                            }) { Text("Search again") }
                        } else {
                            PeerChecklist(
                                syncState.peers.map { it.id },
                                syncState.peers.map { it.name },
                                selectedPeerIds
                            ) { peerId ->
                                selectedPeerIds = if (peerId in selectedPeerIds) selectedPeerIds - peerId else selectedPeerIds + peerId
                            }
                        }
                        // The web note appears only when a selected peer matches the web test used
                        // for the button label.
                        if (includesWebPeer && selectedPeers.isNotEmpty()) {
                            Text(text = "Web devices receive files through their browser.", style = MaterialTheme.typography.bodySmall)
                        }
                        if (sendStatus.isNotBlank()) {
                            Text(text = sendStatus, style = MaterialTheme.typography.bodySmall)
                        }
                        if (isSending) {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            )
        } else {
            // Without a sync view model there is no peer picker, so the row's send action goes
            // straight to the caller and itemToSend is cleared at once.
            onSendFileToPeer(pendingItem)
            itemToSend = null
        }
    }

    if (showCreateFolderDialog) {
        // Computed at each composition, so it follows the active view: the default download path
        // for recents, the folder being browsed otherwise.
        val parentPath = if (showRecentDownloads) fileRepository.getDefaultDownloadPath() else selectedFolder
        AlertDialog(
            onDismissRequest = { showCreateFolderDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        val name = newFolderName.trim()
                        showCreateFolderDialog = false
                        scope.launch {
                            // The name is trimmed before use, and the confirm button is disabled
                            // while the field is blank. After creation the active view is
                            // refreshed, which lists the folder again in the browser.
                            fileRepository.createFolder(parentPath, name)
                            refreshCurrentView()
                        }
                    },
                    enabled = newFolderName.isNotBlank()
                ) { Text("Create") }
            },
            dismissButton = { TextButton(onClick = { showCreateFolderDialog = false }) { Text("Cancel") } },
            title = { Text("New Folder") },
            text = {
                Column {
                    // Shows the parent folder so the user can see where the new folder will be
                    // created.
                    Text(text = "Location: $parentPath", style = MaterialTheme.typography.bodySmall)
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = newFolderName,
                        onValueChange = { newFolderName = it },
                        label = { Text("Folder name") },
                        singleLine = true
                    )
                }
            }
        )
    }

    if (showDeleteDialog) {
        // The count is taken from the active view's selection and used only for the wording, e.g.
        // "Delete 1 item?" versus "Delete 3 items?".
        val count = selectedFileIds.size
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                Button(onClick = {
                    showDeleteDialog = false
                    val paths = if (showRecentDownloads) {
                        // Ids are matched against allItems, not filteredItems, so selected items
                        // hidden by a later filter are still deleted.
                        viewModelState.allItems.filter { it.id in viewModelState.selectedFileIds }.map { it.path }
                    } else {
                        // Matched against files, not displayedFiles, so entries selected before
                        // the search changed are still included.
                        files.filter { it.id in selectedFileIdsManual }.map { it.path }
                    }
                    scope.launch {
                        // Deletes one path at a time in list order. Afterwards, recents selection
                        // mode is flipped off, and the refresh ends manual selection because
                        // loadFiles resets it.
                        paths.forEach { fileRepository.deleteFile(it) }
                        if (showRecentDownloads) {
                            downloadsViewModel.toggleSelectionMode()
                        }
                        refreshCurrentView()
                    }
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog = false }) { Text("Cancel") } },
            title = { Text("Delete $count ${if (count == 1) "item" else "items"}?") },
            text = { Text("The selected ${if (count == 1) "item" else "items"} will be permanently removed.") }
        )
    }

    // Shown only with a sync view model. Unlike the per-file dialog, its peer state is not keyed,
    // so it resets only when the dialog leaves composition.
    if (showBulkSendDialog && syncViewModel != null) {
        val syncState by syncViewModel.uiState.collectAsState()
        val count = selectedFileIds.size
        var sendStatus by remember { mutableStateOf("") }
        var selectedPeerIds by remember { mutableStateOf(setOf<String>()) }
        var isSending by remember { mutableStateOf(false) }
        // Same discovery and pruning as the per-file dialog: discover peers only when none are
        // known, then drop chosen ids whose peers have gone.
        LaunchedEffect(Unit) {
            if (syncState.peers.isEmpty()) syncViewModel.refreshPeers()
        }
        LaunchedEffect(syncState.peers) {
            selectedPeerIds = selectedPeerIds.intersect(syncState.peers.map { it.id }.toSet())
        }
        // The selected ids are matched against allItems or the full folder listing, so items
        // hidden by filters or search are sent too. Send stays disabled when nothing matches.
        val selectedItems = remember(showRecentDownloads, selectedFileIds, viewModelState.allItems, files) {
            if (showRecentDownloads) {
                viewModelState.allItems.filter { selectedFileIds.contains(it.id) }
            } else {
                files.filter { selectedFileIds.contains(it.id) }
            }
        }
        // The selected peers keep the order of syncState.peers, and each one receives the whole
        // list of items in a single call.
        val selectedPeers = syncState.peers.filter { selectedPeerIds.contains(it.id) }
        val allPeersSelected = syncState.peers.isNotEmpty() && selectedPeerIds.size == syncState.peers.size
        // Web peers are identified by an id suffix or a name marker
        val includesWebPeer = selectedPeers.any { it.id.endsWith(":web") || it.name.contains("(Web)") }
        AlertDialog(
            onDismissRequest = { showBulkSendDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        isSending = true
                        selectedPeers.forEach { peer -> syncViewModel.sendMultipleFilesToPeer(peer, selectedItems) }
                        showBulkSendDialog = false
                        if (showRecentDownloads) {
                            // After sending, selection ends in the active view, and onOpenSync,
                            // when given, is called last.
                            downloadsViewModel.toggleSelectionMode()
                        } else {
                            isSelectionModeManual = false
                            selectedFileIdsManual = emptySet()
                        }
                        onOpenSync?.invoke()
                    },
                    enabled = selectedPeers.isNotEmpty() && selectedItems.isNotEmpty() && !isSending
                ) { Text(if (includesWebPeer) "Send (web)" else "Send") }
            },
            dismissButton = { TextButton(onClick = { showBulkSendDialog = false }) { Text("Cancel") } },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title counts selected ids, while sending uses selectedItems, the ids
                    // that still match a loaded item.
                    Text(text = "Send $count ${if (count == 1) "item" else "items"}", modifier = Modifier.weight(1f))
                    TextButton(onClick = {
                        selectedPeerIds = if (allPeersSelected) emptySet() else syncState.peers.map { it.id }.toSet()
                    }) { Text(if (allPeersSelected) "Clear" else "Select all") }
                }
            },
            text = {
                Column {
                    if (syncState.peers.isEmpty()) {
                        Text(text = "No devices found", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        TextButton(onClick = {
                            sendStatus = "Looking for devices..."
                            syncViewModel.refreshPeers()
                        }) { Text("Search again") }
                    } else {
                        PeerChecklist(
                            syncState.peers.map { it.id },
                            syncState.peers.map { it.name },
                            selectedPeerIds
                        ) { peerId ->
                            selectedPeerIds = if (peerId in selectedPeerIds) selectedPeerIds - peerId else selectedPeerIds + peerId
                        }
                    }
                    if (includesWebPeer && selectedPeers.isNotEmpty()) {
                        Text(text = "Web devices receive files through their browser.", style = MaterialTheme.typography.bodySmall)
                    }
                    if (sendStatus.isNotBlank()) {
                        Text(text = sendStatus, style = MaterialTheme.typography.bodySmall)
                    }
                    if (isSending) {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                }
            }
        )
    }

    // Paths are resolved once per composition from the active view's selection: allItems for
    // recents, the full listing for folders.
    if (showMoveDialog) {
        val count = selectedFileIds.size
        val selectedPaths = if (showRecentDownloads) {
            viewModelState.allItems.filter { viewModelState.selectedFileIds.contains(it.id) }.map { it.path }
        } else {
            files.filter { selectedFileIdsManual.contains(it.id) }.map { it.path }
        }
        val title = "Move $count ${if (count == 1) "Item" else "Items"}"
        // The picker starts at the current folder only when browsing a folder opened with
        // openFolder. Recents and the download folder opened by openDownloadsFolder pass null.
        val initialPath = if (!showRecentDownloads && !showManualDownloadsBrowser) selectedFolder else null
        FolderPickerDialog(
            title,
            fileRepository,
            selectedPaths,
            initialPath,
            { showMoveDialog = false },
            { destination ->
                showMoveDialog = false
                scope.launch {
                    // Moves all selected paths in one repository call, then ends recents
                    // selection, and refreshes, which clears manual selection through loadFiles.
                    fileRepository.moveMultipleFiles(selectedPaths, destination)
                    if (showRecentDownloads) {
                        downloadsViewModel.toggleSelectionMode()
                    }
                    refreshCurrentView()
                }
            }
        )
    }
}
