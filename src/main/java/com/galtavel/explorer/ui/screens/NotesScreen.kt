/*
 * Draws the notes tab from two collected view-model states plus a few remembered local flags, and
 * sends every user action back to the view models instead of changing notes itself. One-shot
 * values in the state (a built prompt, a status message) are taken by keyed effects, shown, and
 * then cleared through the view model, so each one is handled once. The list gets its rows from
 * adapter objects built over the current filtered notes. The edit and send dialogs are drawn after
 * the main layout and appear only while their state is set.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.ui.components.NoteEditDialog
import com.galtavel.explorer.viewmodel.NotesViewModel
import com.galtavel.explorer.viewmodel.SyncViewModel

import java.io.File

/**
 * The Notes tab: search, tag filter and the note list (pinned first), a button for a new note,
 * the editor, copying as a Gemini prompt and sending a note's file to a device.
 */
@Composable
fun NotesScreen(
    notesViewModel: NotesViewModel,
    syncViewModel: SyncViewModel,
    onNavigateToSyncTab: () -> Unit,
) {
    // Each new emission of either state recomposes the whole screen.
    val uiState by notesViewModel.uiState.collectAsState()
    val syncState by syncViewModel.uiState.collectAsState()
    // A non-null value opens the send dialog below. The note row's share action sets it, and
    // picking a device or cancelling resets it.
    val noteToSend = remember { mutableStateOf<NoteItem?>(null) }
    // Set both by the prompt effect below and by the per-note copy action, and both show the same
    // snackbar.
    val showPromptCopied = remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current
    val snackbarHostState = remember { SnackbarHostState() }

    // A built prompt goes straight to the clipboard and is then dropped from the state.
    LaunchedEffect(uiState.geminiPromptText) {
        // A null prompt does nothing, so the restart that follows clearing the prompt is harmless.
        uiState.geminiPromptText?.let { prompt ->
            clipboardManager.setText(AnnotatedString(prompt))
            // The flag is set before the prompt is dismissed, so the snackbar effect runs even
            // though this key then changes.
            showPromptCopied.value = true
            notesViewModel.dismissGeminiPrompt()
        }
    }
    // showSnackbar suspends until the snackbar goes away. Resetting to false afterwards lets the
    // next copy flip the key back to true and run this again; without it a second copy would show
    // nothing.
    LaunchedEffect(showPromptCopied.value) {
        if (showPromptCopied.value) {
            snackbarHostState.showSnackbar("Prompt copied to clipboard")
            showPromptCopied.value = false
        }
    }
    // The message is cleared only after its snackbar closes, so a later identical message still
    // changes the key.
    LaunchedEffect(uiState.statusMessage) {
        uiState.statusMessage?.let { message ->
            snackbarHostState.showSnackbar(message)
            notesViewModel.clearStatusMessage()
        }
    }

    // The floating button and the snackbar are overlaid on the column by aligning them inside this
    // Box.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) takes the spare width, which pushes the prompt button to the end of
                // the row.
                Text(
                    "Notes",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // All notes the list shows, with the selected tag as the topic.
                IconButton(onClick = { notesViewModel.generateGeminiPrompt() }) {
                    Icon(Icons.Filled.AutoAwesome, contentDescription = "Copy all as prompt")
                }
            }
            // The field shows uiState.searchQuery, so typed text appears only once the view model
            // has stored it.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = { notesViewModel.setSearchQuery(it) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = { Text("Search notes") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true
            )
            // With no tags, the chip row is left out and takes no space.
            if (uiState.availableTags.isNotEmpty()) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A chip shows as selected when its tag equals selectedTag, and a click hands
                    // the tag to selectTag.
                    uiState.availableTags.forEach { tag ->
                        FilterChip(
                            selected = uiState.selectedTag == tag,
                            onClick = { notesViewModel.selectTag(tag) },
                            label = { Text("#$tag") }
                        )
                    }
                }
            }
            // Shown above the list while loading; the list stays visible underneath.
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            }
            val notes = uiState.filteredNotes
            // Hidden while loading so the empty text does not flash first. The wording tells "no
            // notes at all" apart from "none pass the search or tag".
            if (notes.isEmpty() && !uiState.isLoading) {
                Text(
                    if (uiState.notes.isEmpty()) "No notes yet. Tap + to write one." else "No notes match.",
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // A note that comes first (new, saved or pinned) is scrolled into view; otherwise the
            // list would keep the previous first note in place and leave the new one above it.
            val listState = rememberLazyListState()
            // Keyed on the first note's id, so reordering that keeps the same first note does not
            // scroll. An empty list gives the key null.
            LaunchedEffect(notes.firstOrNull()?.id) {
                listState.scrollToItem(0)
            }
            // Rebuilt only when notes or the view model change. The two MutableState holders are
            // remembered, so they stay the same objects and need not be keys.
            val itemContent = remember(notes, notesViewModel) {
                NotesItemContent(notes, notesViewModel, noteToSend, showPromptCopied)
            }
            // The 88 dp bottom padding lets the last note scroll clear of the 56 dp floating
            // button and its 16 dp margin.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 88.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keys come from each note's id, so a row's state follows its note when the list
                // reorders.
                items(
                    count = notes.size,
                    key = NotesItemsKey({ it.id }, notes),
                    contentType = NotesItemsContentType(NotesItemsNullContentType, notes)
                ) { index ->
                    itemContent(this, index)
                }
            }
        }
        // This only asks the view model for a new note. The editor below opens once the state
        // reports it open.
        FloatingActionButton(
            onClick = { notesViewModel.openNewNote() },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
        ) {
            Icon(Icons.Filled.Add, contentDescription = "New note")
        }
        // Drawn last in the Box, so the snackbar sits above the list and the button.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // Copied into a local val so the null check smart-casts it; the delegated uiState can't be
    // smart-cast.
    val editing = uiState.editingNote
    // The editor needs both the open flag and a note. An open flag without a note draws nothing.
    if (uiState.isEditorOpen && editing != null) {
        // A null colour from the dialog keeps the note's current colour instead of clearing it.
        NoteEditDialog(
            note = editing,
            onDismiss = { notesViewModel.closeEditor() },
            onSave = { title, content, tags, colorHex, isPinned ->
                notesViewModel.saveNote(title, content, tags, colorHex ?: editing.colorHex, isPinned)
            }
        )
    }

    // The note's file goes to the chosen device; the Transfer tab then shows the progress.
    noteToSend.value?.let { note ->
        AlertDialog(
            onDismissRequest = { noteToSend.value = null },
            title = { Text("Send \"${note.title.ifBlank { "Untitled" }}\" to") },
            text = {
                Column {
                    // peers comes from the sync state, so devices found while the dialog is open
                    // appear without reopening it.
                    if (syncState.peers.isEmpty()) {
                        Text("No devices found. Devices on the same network appear here.")
                    }
                    // Each device button starts the send, closes the dialog, and then switches to
                    // the sync tab, in that order.
                    syncState.peers.forEach { peer ->
                        TextButton(
                            onClick = {
                                syncViewModel.sendFileToPeer(peer, FileItem.fromFile(File(note.filePath)))
                                noteToSend.value = null
                                onNavigateToSyncTab()
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // fillMaxWidth on the text with a full-width button gives the whole
                            // row as the tap target.
                            Text(peer.name, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { noteToSend.value = null }) { Text("Cancel") }
            }
        )
    }
}
