/*
 * Wraps one note and its view model as a no-argument callback that passes that note to deleteNote
 * when invoked.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.viewmodel.NotesViewModel

// Deletes the note and its file.
internal class NoteDelete(
    private val notesViewModel: NotesViewModel,
    private val note: NoteItem,
) : () -> Unit {
    override fun invoke() {
        notesViewModel.deleteNote(note)
    }
}
