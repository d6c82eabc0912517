/*
 * Shows an outlined Close button that calls dismissScannedWifi on the view model, with the click
 * lambda remembered per view model instance across recompositions.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.galtavel.explorer.viewmodel.SyncViewModel

@Composable
internal fun SyncWifiDismissContent(syncViewModel: SyncViewModel) {
    OutlinedButton(
        onClick = remember(syncViewModel) { { syncViewModel.dismissScannedWifi() } }
    ) {
        dismissWifiLabel()
    }
}

@Composable
private fun dismissWifiLabel() {
    Text("Close")
}
