/*
 * Draws a dropdown row labelled "All Apps / Reset" with a divider under it. Clicking the row calls
 * onSelectSource with null and then passes false to setShowAppFilterDialog. The row is drawn in
 * the primary colour, in bold and with a check mark only while selectedSource is null. invoke runs
 * the stored composable lambda with the composer and change flags it is given.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

/**
 * The three values are fixed when the object is built, so a new selection or state object needs a
 * new instance.
 */
internal class QuickJumpDockResetItem(private val onSelectSource: (String?) -> Unit, private val selectedSource: String?, private val showAppFilterDialog: MutableState<Boolean>) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Any non-null selectedSource leaves the row unmarked, even a source that matches no row.
     */
    private val content: @Composable LazyItemScope.() -> Unit = {
        val onReset = remember(onSelectSource) { { onSelectSource(null); setShowAppFilterDialog(showAppFilterDialog, false) } }
        DropdownMenuItem(text = { Text(text = "All Apps / Reset", color = if (selectedSource == null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface, fontWeight = if (selectedSource == null) FontWeight.Bold else FontWeight.Normal) }, onClick = onReset, trailingIcon = { if (selectedSource == null) { Icon(imageVector = Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary) } })
        HorizontalDivider()
    }

    // A composable lambda compiles to a function that also takes the composer and the change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        (content as (LazyItemScope, Composer, Int) -> Unit).invoke(scope, composer, changed)
    }
}
