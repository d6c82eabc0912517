/*
 * Renders an Accept button as a composable function object; clicking it asks the sync view model
 * to accept the incoming transfer.
 */
package com.galtavel.explorer.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galtavel.explorer.viewmodel.SyncViewModel

// Accepts the incoming transfer, trusting the device if so chosen.
internal class AcceptButtonContent(
    private val syncViewModel: SyncViewModel,
    private val trustIncomingDevice: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The remembered lambda reads trustIncomingDevice.value at click time, so the current
        // trust choice is sent without rebuilding the lambda.
        Button(
            onClick = remember(syncViewModel) { { syncViewModel.acceptIncomingTransfer(trustIncomingDevice.value) } }
        ) { Text("Accept") }
    }
}
