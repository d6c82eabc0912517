package com.galtavel.explorer.ui.components

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.viewmodel.QuickJumpViewModel

/** Content of the item at an index of a dock list: a source row or a dock item card. */
class QuickJumpDockItemContent(private val content: @Composable LazyItemScope.(Int) -> Unit) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Row for one entry of items. Clicking it selects that source and sets showAppFilterDialog to
     * false.
     * Matching ignores case, so "APP" marks the row "app". A null selectedSource marks no row. The
     * handler is keyed on source, so a slot reused for another source gets a new handler.
     */
    constructor(items: List<String>, selectedSource: String?, onSelectSource: (String?) -> Unit, showAppFilterDialog: MutableState<Boolean>) : this({ index ->
        val source = items[index]
        val isSelected = selectedSource.equals(source, ignoreCase = true)
        val onClick = remember(onSelectSource, source) { { onSelectSource(source); setShowAppFilterDialog(showAppFilterDialog, false) } }
        DropdownMenuItem(text = { Text(text = source, color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal) }, onClick = onClick, trailingIcon = { if (isSelected) { Icon(imageVector = Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary) } })
    })

    /** Renders the dock item at the given index as a card. */
    constructor(
        items: List<QuickJumpItem>,
        viewModel: QuickJumpViewModel,
        onOpenFile: (Uri) -> Unit,
    ) : this({ index ->
        // Index must lie within items. A different item at this index rebuilds the remembered open
        // action, so the card never opens a stale item.
        val item = items[index]
        // The open action is recreated only when one of its inputs changes.
        val openAction = remember(viewModel, item, onOpenFile) {
            { viewModel.openItem(item, onOpenFile) }
        }
        QuickJumpItemCard(item, openAction)
    })

    // A composable lambda compiles to a function that also takes the composer and the change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        (content as (LazyItemScope, Int, Composer, Int) -> Unit).invoke(scope, index, composer, changed)
    }
}
