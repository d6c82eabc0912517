/*
 * Counterpart of ClosePeerMenu: a () -> Unit callback that sets the shared visibility flag to
 * true.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.runtime.MutableState

// Opens the peer menu.
internal class OpenPeerMenu(
    private val showPeerMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPeerMenu.value = true
    }
}
