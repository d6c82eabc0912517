/*
 * Label for the select-all toggle: shows "Deselect" when everything is selected, otherwise "All".
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** "全选/取消全选"按钮的标签 */
@Composable
private fun RowScope.SelectAllLabel(isAllSelected: Boolean) {
    Text(if (isAllSelected) "Deselect" else "All")
}
