package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

// Jumps to step 2 as soon as there is a hotspot client.
internal suspend fun hotspotStepEffect(hasHotspotClient: Boolean, hotspotStep: MutableState<Int>) {
    // The step only moves forward. A false value leaves the current step as it is.
    if (hasHotspotClient) {
        hotspotStep.value = 2
    }
}
