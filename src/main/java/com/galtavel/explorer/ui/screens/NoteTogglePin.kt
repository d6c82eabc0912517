package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.viewmodel.NotesViewModel

// Pins the note, or unpins it if it is pinned.
internal class NoteTogglePin(
    private val notesViewModel: NotesViewModel,
    private val note: NoteItem,
) : () -> Unit {
    override fun invoke() {
        notesViewModel.togglePin(note)
    }
}
