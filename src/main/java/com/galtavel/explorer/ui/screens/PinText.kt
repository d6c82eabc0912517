/*
 * Composable callable that renders the device PIN from the sync UI state as bold monospace label
 * text in the primary color.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.viewmodel.SyncUiState

// Shows this device's PIN in bold monospace.
internal class PinText(
    private val uiState: State<SyncUiState>,
) {
    @Composable
    operator fun invoke() {
        // Read during composition, so the text updates when the PIN changes; an empty PIN still
        // draws padding.
        val myDevicePin = uiState.value.myDevicePin
        // Styling matches DeviceAddressText except the color, primary here versus secondary there.
        Text(
            text = myDevicePin,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}
