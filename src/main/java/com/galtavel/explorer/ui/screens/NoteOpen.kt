package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.viewmodel.NotesViewModel

// Opens the note in the edit dialog.
internal class NoteOpen(
    private val notesViewModel: NotesViewModel,
    private val note: NoteItem,
) : () -> Unit {
    override fun invoke() {
        notesViewModel.openEditNote(note)
    }
}
