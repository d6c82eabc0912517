/*
 * Supplies the label for a send button: "Move & Send" or "Send", with the peer count added when
 * more than one peer is selected.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galtavel.explorer.model.PeerDevice

private class DownloadsFeedSendLabel(
    private val isMove: Boolean,
    private val selectedPeers: List<PeerDevice>,
) : @Composable RowScope.() -> Unit {
    @Composable
    @Suppress("UnusedReceiverParameter")
    override fun RowScope.invoke() {
        val baseText = if (isMove) "Move & Send" else "Send"
        Text(
            if (selectedPeers.size == 1) {
                baseText
            } else {
                "$baseText to ${selectedPeers.size}"
            },
        )
    }
}
