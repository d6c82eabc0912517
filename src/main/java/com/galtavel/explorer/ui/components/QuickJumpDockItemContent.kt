package com.galtavel.explorer.ui.components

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

/**
 * Row for one entry of items. Clicking it selects that source and sets showAppFilterDialog to
 * false.
 */
class QuickJumpDockItemContent(private val items: List<String>, private val selectedSource: String?, private val onSelectSource: (String?) -> Unit, private val showAppFilterDialog: MutableState<Boolean>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Matching ignores case, so "APP" marks the row "app". A null selectedSource marks no row. The
     * handler is keyed on source, so a slot reused for another source gets a new handler.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val source = items[index]
        val isSelected = selectedSource.equals(source, ignoreCase = true)
        val onClick = remember(onSelectSource, source) { { onSelectSource(source); setShowAppFilterDialog(showAppFilterDialog, false) } }
        DropdownMenuItem(text = { Text(text = source, color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal) }, onClick = onClick, trailingIcon = { if (isSelected) { Icon(imageVector = Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary) } })
    }

    // A composable lambda compiles to a function that also takes the composer and the change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        (content as (LazyItemScope, Int, Composer, Int) -> Unit).invoke(scope, index, composer, changed)
    }
}
