/*
 * Opens the note editor as a near-full-screen dialog and owns its state: each field is a
 * MutableState seeded from the note and passed down to NoteEditDialogBodyContent, which draws and
 * edits it. The surface colour reads colorHex, so picking a swatch recolours the whole dialog at
 * once.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.galtavel.explorer.model.NoteItem

import kotlinx.coroutines.delay

/**
 * The note editor: holds the edited values, seeded from the note, and shows them in a dialog
 * tinted with the chosen colour.
 */
@Composable
internal fun NoteEditDialog(
    note: NoteItem,
    onDismiss: () -> Unit,
    onSave: (String, String, List<String>, String?, Boolean) -> Unit,
) {
    // Keyed on note, so passing in a different note throws away unsaved edits and reseeds every
    // field.
    val isPinned = remember(note) { mutableStateOf(note.isPinned) }
    val title = remember(note) { mutableStateOf(note.title) }
    val tags = remember(note) { mutableStateOf(note.tags) }
    val isAddingTag = remember(note) { mutableStateOf(false) }
    val tagInput = remember(note) { mutableStateOf("") }
    val content = remember(note) { mutableStateOf(note.content) }
    val colorHex = remember(note) { mutableStateOf(note.colorHex) }
    // Not keyed on note, so a Copied label already showing survives a switch to another note.
    val showCopiedToast = remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current
    // The "Copied" label shows for a moment, then the button reads "Gemini" again.
    LaunchedEffect(showCopiedToast.value) {
        // The effect restarts on every change of the flag; after it sets the flag back to false it
        // runs once more and does nothing.
        if (showCopiedToast.value) {
            delay(1500)
            showCopiedToast.value = false
        }
    }
    // Turning off the platform width lets the surface size itself to 94% by 88% of the window.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.88f),
            shape = RoundedCornerShape(20.dp),
            color = noteColor(colorHex.value),
            contentColor = Color(0xFFECECEC)
        ) {
            NoteEditDialogBodyContent(
                note, onDismiss, isPinned, title, tags, isAddingTag, tagInput, content, colorHex,
                clipboardManager, onSave, showCopiedToast
            ).Content()
        }
    }
}
