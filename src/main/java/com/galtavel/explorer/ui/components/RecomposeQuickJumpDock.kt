/*
 * Keeps every argument of one QuickJumpDock call so that the same call can run again with a new
 * composer.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.viewmodel.QuickJumpViewModel

/**
 * changed, changed1 and defaults are stored once and passed to QuickJumpDock unchanged on every
 * run.
 */
class RecomposeQuickJumpDock(val model: QuickJumpViewModel, val onSelect: (String) -> Unit, val selectedSource: String?, val category: FileCategory, val sources: List<String>, val onSelectSource: (String?) -> Unit, val onSelectCategory: (FileCategory?) -> Unit, val onReset: () -> Unit, val onAppFilter: () -> Unit, val onDismiss: () -> Unit, val modifier: Modifier, val changed: Int, val changed1: Int, val defaults: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Only composer and flags come from the caller; all other arguments are the stored fields.
        QuickJumpDock(model, onSelect, selectedSource, category, sources, onSelectSource, onSelectCategory, onReset, onAppFilter, onDismiss, modifier, changed, changed1, defaults, composer, flags)
    }
}
