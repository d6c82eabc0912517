/*
 * Shows the note at a given list position as a NoteCard wired to five remembered action objects.
 * Each object is recreated only when its remember keys stop being equal to the previous ones. The
 * share action gets the noteToSend state, and the copy action gets the showPromptCopied state.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.ui.components.NoteCard
import com.galtavel.explorer.viewmodel.NotesViewModel

// Renders one note of the list as a card with its remembered actions.
class NotesItemContentB(
    val items: List<NoteItem>,
    val notesViewModel: NotesViewModel,
    val noteToSend: MutableState<NoteItem?>,
    val showPromptCopied: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws when index is outside 0 until items.size.
        val note = items[index]
        NoteCard(
            note = note,
            onDelete = remember(notesViewModel, note) {
                NoteDelete(notesViewModel, note)
            },
            onClick = remember(notesViewModel, note) {
                NoteOpen(notesViewModel, note)
            },
            onShare = remember(note) {
                // Only the note is a key here, since this action is not given the viewmodel.
                NoteShareRequest(note, noteToSend)
            },
            onCopyAsPrompt = remember(notesViewModel, note) {
                NoteCopyPrompt(notesViewModel, note, showPromptCopied)
            },
            onTogglePin = remember(notesViewModel, note) {
                NoteTogglePin(notesViewModel, note)
            }
        )
    }
}
