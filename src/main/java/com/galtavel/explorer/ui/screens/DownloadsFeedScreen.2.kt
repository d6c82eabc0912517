package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import com.galtavel.explorer.viewmodel.SyncUiState

// Small helpers that read and write the Compose state held by DownloadsFeedScreen,
// and the action that moves the selected files to a chosen folder.

private fun readFocusedItem(state: MutableState<FileItem?>): FileItem? = state.value

/**
 * Passing null clears the focused item.
 */
private fun writeFocusedItem(state: MutableState<FileItem?>, item: FileItem?) {
    state.value = item
}

private fun readSearchText(state: MutableState<String>) = state.value

/**
 * The text is stored exactly as given, with no trimming, so an empty string is kept as an empty
 * search.
 */
private fun writeSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readShowSheet(state: MutableState<Boolean>) = state.value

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

private fun readSelectedPaths(state: MutableState<Set<String>>) = state.value

/**
 * The whole set is replaced rather than changed in place, because Compose only sees a new value
 * assigned to the state.
 */
private fun writeSelectedPaths(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun readShowMove(state: MutableState<Boolean>) = state.value

private fun writeShowMove(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Closes the move picker and moves the selected files to the chosen folder.
private fun DownloadsViewModel.moveSelectedTo(
    from: MutableState<Boolean>,
    destinationPath: String,
) {
    // The picker flag is cleared before moveSelectedFiles runs, so the picker stays closed even if
    // that call throws.
    writeShowMove(from, false)
    moveSelectedFiles(destinationPath)
}

private fun readUiState(state: State<DownloadsUiState>) = state.value

private fun readSyncState(state: State<SyncUiState>) = state.value

/**
 * This reads the same state object and value as readSyncState.
 */
private fun readSyncStateForSheet(state: State<SyncUiState>) = state.value
