/*
 * Draws a note as a tappable card in the note's own colour, with a title row and pin toggle, up to
 * four lines of content, its tags, and a row of actions. The card holds no state: every tap goes
 * straight to a callback, so a pin or delete shows only once the caller supplies a changed note or
 * list. noteColor, which the editor uses too, turns the stored hex text into a colour with a
 * fallback.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavel.explorer.model.NoteItem

/**
 * One note in the list: tapping the card opens it; the icons pin, copy as prompt, share and
 * delete. The palette colours are all dark, so the text is light.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NoteCard(
    note: NoteItem,
    onDelete: () -> Unit,
    onClick: () -> Unit,
    onShare: () -> Unit,
    onCopyAsPrompt: () -> Unit,
    onTogglePin: () -> Unit,
) {
    // Falls back to the default dark grey when colorHex does not parse, so a bad value still draws
    // a card.
    val background = noteColor(note.colorHex)
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = background, contentColor = Color(0xFFECECEC))
    ) {
        // End padding is only 4dp so the icon buttons sit near the card's edge, while the text
        // blocks below add 10dp end padding of their own.
        Column(modifier = Modifier.padding(start = 14.dp, top = 6.dp, end = 4.dp, bottom = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank or whitespace-only title shows as Untitled, and weight(1f) lets a long
                // title shrink and ellipsize so the pin button keeps its room.
                Text(
                    note.title.ifBlank { "Untitled" },
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Only asks the caller to toggle; the icon and tint follow note.isPinned on the
                // next composition.
                IconButton(onClick = onTogglePin) {
                    Icon(
                        if (note.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                        contentDescription = if (note.isPinned) "Unpin" else "Pin",
                        tint = if (note.isPinned) Color(0xFFFFB74D) else Color(0xFFB0B0B0),
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            // Skipped for blank content so a title-only note has no empty gap.
            if (note.content.isNotBlank()) {
                Text(
                    note.content,
                    modifier = Modifier.padding(end = 10.dp),
                    fontSize = 14.sp,
                    color = Color(0xFFCFCFCF),
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (note.tags.isNotEmpty()) {
                // FlowRow wraps the tags onto extra lines instead of clipping them.
                FlowRow(
                    modifier = Modifier.padding(top = 6.dp, end = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The hash is added only for display; the editor strips a leading one when a
                    // tag is typed.
                    note.tags.forEach { tag ->
                        Text("#$tag", fontSize = 12.sp, color = Color(0xFF90CAF9))
                    }
                }
            }
            // The action buttons sit right-aligned below the content.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                IconButton(onClick = onCopyAsPrompt) {
                    Icon(Icons.Filled.AutoAwesome, contentDescription = "Copy as prompt", modifier = Modifier.size(20.dp))
                }
                IconButton(onClick = onShare) {
                    Icon(Icons.Filled.Share, contentDescription = "Share", modifier = Modifier.size(20.dp))
                }
                // Deletes straight through the callback; any confirmation is left to the caller.
                IconButton(onClick = onDelete) {
                    Icon(Icons.Filled.Delete, contentDescription = "Delete", modifier = Modifier.size(20.dp))
                }
            }
        }
    }
}

/** A note read back without a colour (or with one that does not parse) gets the default. */
internal fun noteColor(colorHex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(colorHex)) }.getOrDefault(Color(0xFF25282A))
