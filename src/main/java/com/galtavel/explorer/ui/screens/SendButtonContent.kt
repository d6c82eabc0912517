/*
 * Supplies the inner row of a send button: a small send icon, a 6dp gap, then a label chosen from
 * the sync state.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.viewmodel.SyncUiState

// Content of the send button: icon plus a label that depends on whether a file is pending.
internal class SendButtonContent(
    private val uiState: State<SyncUiState>,
) {
    /**
     * Declared as a RowScope extension so it runs where a button's content expects a RowScope
     * receiver.
     */
    @Composable
    operator fun RowScope.invoke() {
        // A null contentDescription marks the icon as decorative to accessibility; the label
        // carries the meaning.
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // A non-null activeSendFile means a file is already waiting to go out, so the label reads
        // "Send Now".
        val buttonLabel = if (uiState.value.activeSendFile != null) "Send Now" else "Send"
        Text(buttonLabel)
    }
}
