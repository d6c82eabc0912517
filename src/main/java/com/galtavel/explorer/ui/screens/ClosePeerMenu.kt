/*
 * Acts as a plain () -> Unit callback; writing false to the shared flag hides the menu.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

// Closes the peer menu.
internal class ClosePeerMenu(
    private val showPeerMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPeerMenu.value = false
    }
}
