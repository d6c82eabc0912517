/*
 * Fills the scaffold body with the screen for the selected navigation tab, as a composable
 * function object that receives the scaffold's padding. Reading selectedTab.value and
 * syncUiState.value inside invoke makes Compose redraw this body whenever either changes. The
 * Files and Notes screens get callbacks that write NavigationTab.SYNC into selectedTab, which
 * shows the Sync screen on the next recomposition. All screens share one SyncViewModel.
 */
package com.galtavel.explorer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.ui.screens.FilesScreen
import com.galtavel.explorer.ui.screens.NotesScreen
import com.galtavel.explorer.ui.screens.SyncScreen
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.NotesViewModel
import com.galtavel.explorer.viewmodel.QuickJumpViewModel
import com.galtavel.explorer.viewmodel.SyncUiState
import com.galtavel.explorer.viewmodel.SyncViewModel

// Scaffold content: shows the screen of the selected tab.
internal class AppScaffoldContent(
    private val notesViewModel: NotesViewModel,
    private val syncViewModel: SyncViewModel,
    private val fileRepository: FileRepository,
    private val selectedTab: MutableState<NavigationTab>,
    private val downloadsViewModel: DownloadsViewModel,
    private val quickJumpViewModel: QuickJumpViewModel,
    private val syncUiState: State<SyncUiState>,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // Padding comes before background in the chain, so only the area inside the scaffold's
        // padding is painted with the theme background.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Only FILES, NOTES and SYNC have branches; a tab value without one leaves the Box
            // empty.
            when (selectedTab.value) {
                NavigationTab.FILES -> {
                    // Transfer progress card above the Files screen, shown
                    // while there is transfer progress to report.
                    Column(modifier = Modifier.fillMaxSize()) {
                        // When transferProgress is null, let is skipped, no card is emitted and
                        // FilesScreen gets the whole column; isError switches the card to
                        // errorContainer instead of secondaryContainer.
                        syncUiState.value.transferProgress?.let { prog ->
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 6.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (prog.isError)
                                        MaterialTheme.colorScheme.errorContainer
                                    else
                                        MaterialTheme.colorScheme.secondaryContainer
                                )
                            ) {
                                // The progress item also gets the sync view model, not just the
                                // progress value.
                                TransferProgressItem(prog, syncViewModel)
                            }
                        }
                        // weight(1f) gives FilesScreen only the height left after the card, so the
                        // card and the list never overlap or overflow the column.
                        FilesScreen(
                            downloadsViewModel = downloadsViewModel,
                            syncViewModel = syncViewModel,
                            fileRepository = fileRepository,
                            quickJumpViewModel = quickJumpViewModel,
                            onNavigateToSync = { selectedTab.value = NavigationTab.SYNC },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // Notes gets its own callback that switches to the Sync tab, but no progress card
                // above it.
                NavigationTab.NOTES -> NotesScreen(
                    notesViewModel = notesViewModel,
                    syncViewModel = syncViewModel,
                    onNavigateToSyncTab = { selectedTab.value = NavigationTab.SYNC },
                )
                // The Sync screen gets no tab-switching callback, only the view model and the file
                // repository.
                NavigationTab.SYNC -> SyncScreen(syncViewModel = syncViewModel, fileRepository = fileRepository)
            }
        }
    }
}
