/*
 * Shows a Connect button that calls connectToScannedWifi on the view model, with the click lambda
 * remembered per view model instance across recompositions.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.galtavel.explorer.viewmodel.SyncViewModel

@Composable
internal fun SyncWifiConnectContent(syncViewModel: SyncViewModel) {
    Button(
        onClick = remember(syncViewModel) { { syncViewModel.connectToScannedWifi() } }
    ) {
        connectWifiLabel()
    }
}

@Composable
private fun connectWifiLabel() {
    Text("Connect")
}
