/*
 * Lays out the controls for editing a note and writes every change straight into the MutableState
 * holders it receives, so the caller keeps the values across recompositions. The
 * BoxWithConstraintsScope supplies the width that the colour swatches are sized from. Save hands
 * title, content, tags, colour and pin to onSave without any checks, and Cancel and the close icon
 * both call onDismiss.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavel.explorer.model.NoteItem

/**
 * The editor's fields: title, content, tags, colour and pin, with Gemini copy, Cancel and Save.
 * Every edit goes into the caller's state holders; Save hands their values to onSave.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun NoteEditDialogBoxContent(
    scope: BoxWithConstraintsScope,
    note: NoteItem,
    onDismiss: () -> Unit,
    isPinned: MutableState<Boolean>,
    title: MutableState<String>,
    tags: MutableState<List<String>>,
    isAddingTag: MutableState<Boolean>,
    tagInput: MutableState<String>,
    content: MutableState<String>,
    colorHex: MutableState<String>,
    clipboardManager: ClipboardManager,
    onSave: (String, String, List<String>, String?, Boolean) -> Unit,
    showCopiedToast: MutableState<Boolean>,
) {
    // Ten swatches and their gaps share the width, up to 30dp each.
    val palette = NoteItem.COLOR_PALETTE
    // Subtracts the gaps, then splits what is left: at 300dp wide with ten swatches, (300 - 54) /
    // 10 gives 24.6dp each, and wide screens stop at 30dp.
    val swatch = minOf(30.dp, (scope.maxWidth - 6.dp * (palette.size - 1)) / palette.size)
    // Trims the input, drops one leading #, and ignores blank or repeated tags, then always closes
    // the input. So " #work " adds work, a second work is dropped, and the field resets either
    // way. The match is case-sensitive, so Work would be added as a separate tag.
    val addTag = {
        val tag = tagInput.value.trim().removePrefix("#")
        if (tag.isNotBlank() && tag !in tags.value) tags.value = tags.value + tag
        tagInput.value = ""
        isAddingTag.value = false
    }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank id is what marks the note as not yet saved.
            Text(
                if (note.id.isBlank()) "New note" else "Edit note",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // Flips only the local pin state; nothing is saved until Save.
            IconButton(onClick = { isPinned.value = !isPinned.value }) {
                Icon(
                    if (isPinned.value) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                    contentDescription = if (isPinned.value) "Unpin" else "Pin",
                    tint = if (isPinned.value) Color(0xFFFFB74D) else Color(0xFFB0B0B0)
                )
            }
            // Copies the note as it stands, to paste into Gemini.
            OutlinedButton(
                onClick = {
                    clipboardManager.setText(AnnotatedString("${title.value}\n\n${content.value}".trim()))
                    showCopiedToast.value = true
                },
                contentPadding = PaddingValues(horizontal = 10.dp)
            ) {
                with(NoteEditDialogAiButtonContent(showCopiedToast)) { Content() }
            }
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = "Close")
            }
        }
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Title") },
            singleLine = true
        )
        // weight(1f) gives the content field all the height the other rows leave, so it grows and
        // shrinks with the dialog.
        OutlinedTextField(
            value = content.value,
            onValueChange = { content.value = it },
            modifier = Modifier.fillMaxWidth().weight(1f),
            label = { Text("Note") }
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // Tapping a chip removes that tag; List minus drops only the first equal entry.
            tags.value.forEach { tag ->
                InputChip(
                    selected = false,
                    onClick = { tags.value = tags.value - tag },
                    label = { Text("#$tag") },
                    trailingIcon = { Icon(Icons.Filled.Close, contentDescription = "Remove #$tag", modifier = Modifier.size(14.dp)) }
                )
            }
            // While the input is open, both the Done key and the add icon run addTag; otherwise
            // the chip opens the input.
            if (isAddingTag.value) {
                OutlinedTextField(
                    value = tagInput.value,
                    onValueChange = { tagInput.value = it },
                    modifier = Modifier.width(150.dp),
                    placeholder = { Text("tag") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { addTag() })
                )
                IconButton(onClick = addTag) {
                    Icon(Icons.Filled.Add, contentDescription = "Add tag")
                }
            } else {
                AssistChip(onClick = { isAddingTag.value = true }, label = { Text("+ Tag") })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each palette entry is a hex and name pair, and the name is given as the swatch's
            // content description since the swatch has no visible label.
            palette.forEach { (hex, name) ->
                val selected = hex.equals(colorHex.value, ignoreCase = true)
                // The hex is compared ignoring case, so a stored colour in lowercase still
                // highlights its swatch, and a colour not in the palette highlights none.
                Box(
                    modifier = Modifier
                        .size(swatch)
                        .background(noteColor(hex), CircleShape)
                        .border(if (selected) 2.dp else 1.dp, if (selected) Color.White else Color(0xFF5A5A5A), CircleShape)
                        .clickable { colorHex.value = hex }
                        .semantics { contentDescription = name }
                )
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("Cancel") }
            // Passes the current holder values as they stand, with tags in the order they were
            // added, and a colorHex that is never null.
            Button(onClick = { onSave(title.value, content.value, tags.value, colorHex.value, isPinned.value) }) {
                Text("Save")
            }
        }
    }
}
