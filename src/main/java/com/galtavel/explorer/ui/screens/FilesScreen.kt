/*
 * Hands folder browsing to FolderBrowserScreen and turns its two per-file sharing actions into a
 * jump to the sync screen. Each action first gives the file to SyncViewModel and only then calls
 * onNavigateToSync, so the sync screen opens with the file already staged.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.QuickJumpViewModel
import com.galtavel.explorer.viewmodel.SyncViewModel

/**
 * Keeps no state of its own; the caller owns the view models, the repository and navigation.
 */
@Composable
fun FilesScreen(
    downloadsViewModel: DownloadsViewModel,
    syncViewModel: SyncViewModel,
    fileRepository: FileRepository,
    quickJumpViewModel: QuickJumpViewModel,
    onNavigateToSync: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is kept and fillMaxSize is added on top, so the browser always takes
    // all the space it is given.
    FolderBrowserScreen(
        fileRepository = fileRepository,
        downloadsViewModel = downloadsViewModel,
        quickJumpViewModel = quickJumpViewModel,
        onSendFileToPeer = { file: FileItem ->
            // Queue the file for sending and switch to the sync screen
            syncViewModel.setFileToSend(file)
            onNavigateToSync()
        },
        onShareViaQr = { file: FileItem ->
            syncViewModel.shareFileViaHotspot(file)
            onNavigateToSync()
        },
        syncViewModel = syncViewModel,
        onOpenSync = onNavigateToSync,
        modifier = modifier.fillMaxSize()
    )
}
