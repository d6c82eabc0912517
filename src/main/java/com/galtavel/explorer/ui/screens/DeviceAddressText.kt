/*
 * Composable callable that reads the sync UI state and renders the device address as ip:port text
 * in the secondary color.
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

// Shows this device's address and sync port, or a placeholder while the IP is unknown.
internal class DeviceAddressText(
    private val uiState: State<SyncUiState>,
) {
    @Composable
    operator fun invoke() {
        // Reading uiState.value during composition makes this text recompose whenever the state
        // changes.
        val deviceIp = uiState.value.deviceIp
        val addressText = if (deviceIp.isNotEmpty()) "$deviceIp:8922" else "Detecting..."
        Text(
            text = addressText,
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}
