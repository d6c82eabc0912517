/*
 * Draws the inside of a button row: a sparkle icon, a 4 dp gap and a 12 sp label whose text comes
 * from a caller-owned flag.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class NoteEditDialogAiButtonContent(
    private val showCopiedToast: MutableState<Boolean>,
) {
    /**
     * Declared as a RowScope extension, so it can only be called from inside a Row-based container
     * such as a Button's content lambda.
     */
    @Composable
    fun RowScope.Content() {
        Icon(Icons.Default.AutoAwesome, null, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(4.dp))
        // Reading showCopiedToast.value here subscribes this composable, so flipping the flag
        // elsewhere recomposes the label between "✔ Copied" and "✨ Gemini".
        Text(if (showCopiedToast.value) "✔ Copied" else "✨ Gemini", fontSize = 12.sp)
    }
}
