/*
 * Composable callable that wraps the sync card content in a full-width rounded Material 3 card for
 * use as a lazy list item. It holds the UI state, the edit-name input and dialog flag, and the
 * view model, and hands all four unchanged to SyncCardContent.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.viewmodel.SyncUiState
import com.galtavel.explorer.viewmodel.SyncViewModel

// The sync card shown as a list item, tinted with a translucent primary container color.
internal class SyncCardItem(
    private val uiState: State<SyncUiState>,
    private val editNameInput: MutableState<String>,
    private val showEditNameDialog: MutableState<Boolean>,
    private val syncViewModel: SyncViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Alpha 0.35 draws the primary container color at 35% opacity over what lies beneath.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
            ),
        ) {
            // The state holders are passed by reference, so any writes SyncCardContent makes reach
            // whoever built this item.
            SyncCardContent(uiState, editNameInput, showEditNameDialog, syncViewModel)
        }
    }
}
