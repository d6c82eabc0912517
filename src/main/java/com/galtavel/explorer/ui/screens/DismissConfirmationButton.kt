/*
 * Renders the outlined cancel button of the batch-delete dialog; a click only clears the
 * confirmation flag and leaves the selection as it was.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissConfirmationButton(
    showBatchDeleteConfirmation: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    OutlinedButton(
        onClick = { showBatchDeleteConfirmation.value = false },
        content = content
    )
}
