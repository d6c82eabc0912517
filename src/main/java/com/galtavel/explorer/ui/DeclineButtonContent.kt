/*
 * Renders a Decline button as a composable function object; clicking it asks the sync view model
 * to decline the incoming transfer.
 */
package com.galtavel.explorer.ui

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.galtavel.explorer.viewmodel.SyncViewModel

internal class DeclineButtonContent(
    private val syncViewModel: SyncViewModel,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The click lambda is remembered and rebuilt only for a different view model;
        // error-colored outlined text marks this as the negative choice.
        OutlinedButton(
            onClick = remember(syncViewModel) { { syncViewModel.declineIncomingTransfer() } },
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
        ) { Text("Decline") }
    }
}
