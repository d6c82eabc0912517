/*
 * Shows an up arrow while isWebDropExpanded is true and a down arrow otherwise.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun QrToggleIcon(
    isWebDropExpanded: MutableState<Boolean>
) {
    // Reading .value here makes the icon recompose whenever the expanded state flips.
    Icon(
        if (isWebDropExpanded.value) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
        contentDescription = "Toggle QR"
    )
}
