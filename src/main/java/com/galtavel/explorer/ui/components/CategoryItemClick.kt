package com.galtavel.explorer.ui.components

import androidx.compose.runtime.MutableState
import com.galtavel.explorer.model.FileCategory

/**
 * Apply a category and dismiss the type-filter dialog.
 */
internal fun CategoryItemClick(
    onSelectCategory: (FileCategory) -> Unit,
    cat: FileCategory,
    showTypeFilterDialog: MutableState<Boolean>
) {
    onSelectCategory(cat)
    // The selection is applied before the dialog hides. The dialog closes even when the current
    // category is picked again.
    showTypeFilterDialog.value = false
}
