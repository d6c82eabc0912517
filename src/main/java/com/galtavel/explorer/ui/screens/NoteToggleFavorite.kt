package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.viewmodel.NotesViewModel

// The card's remaining per-note action: removes the note and its file.
internal class NoteToggleFavorite(
    private val notesViewModel: NotesViewModel,
    private val note: NoteItem,
) : () -> Unit {
    override fun invoke() {
        notesViewModel.deleteNote(note)
    }
}
