package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

import com.galtavel.explorer.model.NoteItem

// Marks the note to send; the screen then asks for the device.
internal class NoteShareRequest(
    private val note: NoteItem,
    private val noteToSend: MutableState<NoteItem?>,
) : () -> Unit {
    override fun invoke() {
        noteToSend.value = note
    }
}
