/*
 * Builds the app's root screen. It creates one file repository, derives the sync, notes and
 * quick-jump repositories from it, wraps them all in view models, and lays them out in a
 * dark-themed scaffold with a three-tab bottom bar. Sync state is collected as Compose state, so a
 * new received file or a new source-files version refreshes downloads, and a pending incoming
 * request shows a confirmation dialog. The sync view model is destroyed when App leaves
 * composition.
 */
package com.galtavel.explorer.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.galtavel.explorer.repository.createPlatformFileRepository
import com.galtavel.explorer.repository.createPlatformQuickJumpRepository
import com.galtavel.explorer.repository.createPlatformSyncRepository
import com.galtavel.explorer.repository.NotesRepository
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.NotesViewModel
import com.galtavel.explorer.viewmodel.QuickJumpViewModel
import com.galtavel.explorer.viewmodel.SyncViewModel

@Composable
fun App() {
    // Every repository and view model is wrapped in remember with no keys, so each is created once
    // per composition of App and survives recompositions. The other repositories all share this
    // same file repository instance.
    val repository = remember { createPlatformFileRepository() }
    val syncRepository = remember { createPlatformSyncRepository(repository) }
    val notesRepository = remember { NotesRepository(repository) }
    val quickJumpRepository = remember { createPlatformQuickJumpRepository(repository) }
    val downloadsViewModel = remember { DownloadsViewModel(repository) }
    val syncViewModel = remember { SyncViewModel(syncRepository, fileRepository = repository) }
    val notesViewModel = remember { NotesViewModel(notesRepository) }
    val quickJumpViewModel = remember { QuickJumpViewModel(quickJumpRepository) }
    
    // Because syncState is read through collectAsState, App recomposes whenever the sync view
    // model's uiState emits. That drives both the refresh effect and the incoming-transfer dialog
    // below.
    val syncState by syncViewModel.uiState.collectAsState()
    // Files is the starting tab, and the tab choice lives here as local state rather than in any
    // view model.
    var currentTab by remember { mutableStateOf(NavigationTab.FILES) }
    // Starts as true and keeps its value from one dialog to the next, because only the callback
    // passed to incomingText changes it.
    var trustIncomingDevice by remember { mutableStateOf(true) }
    
    // Cleanup on app destroy
    DisposableEffect(syncViewModel) {
        onDispose {
            // Runs only once, when App leaves composition, because the key syncViewModel is never
            // replaced.
            syncViewModel.shutdown()
        }
    }
    
    // Watch for received files and refresh downloads
    LaunchedEffect(syncState.lastReceivedFile, syncState.sourceFilesVersion) {
        // The effect relaunches whenever either key changes. The guard skips the launch where
        // nothing has been received and the version is still 0. For example, the version going
        // from 0 to 1 refreshes downloads, while the initial null and 0 state does not.
        if (syncState.lastReceivedFile != null || syncState.sourceFilesVersion > 0L) {
            downloadsViewModel.refresh()
        }
    }
    
    // Dark color scheme with light text
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Color(0xFF64B5F6),
            onPrimary = Color(0xFF003258),
            secondary = Color(0xFF81C784),
            tertiary = Color(0xFFFFB74D),
            background = Color(0xFF121212),
            onBackground = Color(0xFFE0E0E0),
            surface = Color(0xFF1E1E1E),
            onSurface = Color(0xFFE0E0E0),
            surfaceVariant = Color(0xFF2C2C2C)
        )
    ) {
        // Tab content is handed to AppScaffoldContent together with the scaffold padding, the
        // shared file repository, all view models and the current syncState.
        Scaffold(
            bottomBar = {
                NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                    // Selecting Files also reloads downloads, so the list picks up changes made
                    // while another tab was open.
                    NavigationBarItem(
                        selected = currentTab == NavigationTab.FILES,
                        onClick = { 
                            currentTab = NavigationTab.FILES
                            downloadsViewModel.refresh() 
                        },
                        icon = { Icon(imageVector = Icons.Filled.Folder, contentDescription = "Files") },
                        label = { Text("Files") }
                    )
                    // Notes are reloaded every time this tab is selected, not only the first time.
                    NavigationBarItem(
                        selected = currentTab == NavigationTab.NOTES,
                        onClick = { 
                            currentTab = NavigationTab.NOTES
                            notesViewModel.loadNotes()
                        },
                        icon = { Icon(imageVector = Icons.Filled.Notes, contentDescription = "Notes") },
                        label = { Text("Notes") }
                    )
                    // Transfer only switches tabs, because its data comes from syncState, which is
                    // already collected continuously.
                    NavigationBarItem(
                        selected = currentTab == NavigationTab.SYNC,
                        onClick = { 
                            currentTab = NavigationTab.SYNC
                        },
                        icon = { Icon(imageVector = Icons.Filled.Sync, contentDescription = "Transfer") },
                        label = { Text("Transfer") }
                    )
                }
            }
        ) { paddingValues ->
            AppScaffoldContent(
                paddingValues,
                notesViewModel,
                syncViewModel,
                repository,
                currentTab,
                downloadsViewModel,
                quickJumpViewModel,
                syncState
            )
        }
        
        // The dialog shows while incomingRequest is non-null and goes away once it becomes null.
        // Dismissing it outside the buttons declines the transfer, and the confirm button receives
        // the current trust choice.
        syncState.incomingRequest?.let { request ->
            AlertDialog(
                onDismissRequest = { syncViewModel.declineIncomingTransfer() },
                confirmButton = {
                    incomingConfirmButton(syncViewModel, trustIncomingDevice)
                },
                dismissButton = {
                    incomingDismissButton(syncViewModel)
                },
                title = { Text("Incoming Transfer") },
                text = {
                    incomingText(request, trustIncomingDevice) { trustIncomingDevice = it }
                }
            )
        }
    }
}
