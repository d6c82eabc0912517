/*
 * Fills the dialog area, applies 18 dp horizontal and 14 dp vertical padding, and then passes
 * every piece of editor state to NoteEditDialogBoxContent unchanged. The MutableState holders
 * belong to the caller, so any writes made further down update the same objects the caller reads.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.NoteItem

/**
 * Stores each reference exactly as given and reads or writes none of them itself, so the dialog's
 * state lives wherever these holders were created.
 */
internal class NoteEditDialogBodyContent(
    private val note: NoteItem,
    private val onDismiss: () -> Unit,
    private val isPinned: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val tags: MutableState<List<String>>,
    private val isAddingTag: MutableState<Boolean>,
    private val tagInput: MutableState<String>,
    private val content: MutableState<String>,
    private val colorHex: MutableState<String>,
    private val clipboardManager: ClipboardManager,
    private val onSave: (String, String, List<String>, String?, Boolean) -> Unit,
    private val showCopiedToast: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // BoxWithConstraints measures the space left after padding, and its scope is passed down
        // so the box content can size itself from those constraints.
        BoxWithConstraints(
            Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 14.dp)
        ) {
            // Arguments are positional, and several share the type MutableState<String>, so
            // swapping title, tagInput, content or colorHex would still compile but wire the wrong
            // fields.
            NoteEditDialogBoxContent(
                this@BoxWithConstraints,
                note,
                onDismiss,
                isPinned,
                title,
                tags,
                isAddingTag,
                tagInput,
                content,
                colorHex,
                clipboardManager,
                onSave,
                showCopiedToast
            )
        }
    }
}
