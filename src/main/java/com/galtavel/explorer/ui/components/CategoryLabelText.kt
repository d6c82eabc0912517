/*
 * Renders a category's label, drawn bold and in the primary color when it is the selected
 * category.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.galtavel.explorer.model.FileCategory

/**
 * Row content for a single category entry.
 */
@Composable
internal fun CategoryLabelText(cat: FileCategory, isSelected: Boolean) {
    val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    // Unselected rows use onSurface, so the selected row stands out by both color and weight.
    val color = if (isSelected) MaterialTheme.colorScheme.primary
    else MaterialTheme.colorScheme.onSurface
    Text(cat.label, color = color, fontWeight = fontWeight)
}
