package com.galtavel.explorer.ui.components

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.viewmodel.QuickJumpViewModel

/** Renders the dock item at the given index as a card. */
class QuickJumpDockItemContent(
    private val items: List<QuickJumpItem>,
    private val viewModel: QuickJumpViewModel,
    private val onOpenFile: (Uri) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Index must lie within items. A different item at this index rebuilds the remembered open
        // action, so the card never opens a stale item.
        val item = items[index]
        // The open action is recreated only when one of its inputs changes.
        val openAction = remember(viewModel, item, onOpenFile) {
            { viewModel.openItem(item, onOpenFile) }
        }
        QuickJumpItemCard(item, openAction)
    }
}
