package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.viewmodel.NotesViewModel

// Builds the Gemini prompt for this one note; the screen puts it on the clipboard.
internal class NoteCopyPrompt(
    private val notesViewModel: NotesViewModel,
    private val note: NoteItem,
    private val showPromptCopied: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        notesViewModel.generateGeminiPrompt(listOf(note))
        showPromptCopied.value = true
    }
}
