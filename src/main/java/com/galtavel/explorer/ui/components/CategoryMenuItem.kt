/*
 * Renders the reset entry at the top of the category dropdown. Choosing it applies
 * FileCategory.ALL and closes the type-filter dialog through CategoryItemClick. A divider then
 * separates it from the category rows below.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.galtavel.explorer.model.FileCategory

@Composable
internal fun LazyItemScope.CategoryMenuItem(
    onSelectCategory: (FileCategory) -> Unit,
    selectedCategory: FileCategory,
    showTypeFilterDialog: MutableState<Boolean>
) {

    // Bold primary styling and the check icon both key on selectedCategory being ALL, matching how
    // CategoryLabelText and CategoryCheckIcon mark a selected category.
    DropdownMenuItem(
        text = {
            val selected = selectedCategory == FileCategory.ALL
            Text(
                "All File Types / Reset",
                color = if (selected) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
        },
        onClick = {
            CategoryItemClick(onSelectCategory, FileCategory.ALL, showTypeFilterDialog)
        },
        trailingIcon = {
            CategoryCheckIcon(selectedCategory == FileCategory.ALL)
        },
    )
    // The divider is emitted by this same item, so it scrolls together with the reset entry.
    HorizontalDivider()
}
