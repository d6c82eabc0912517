/*
 * Draws the red, semibold "Delete (N)" label, where N is the number of selected file ids. One
 * overload takes the whole UI state and the other takes a plain id set.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.galtavel.explorer.viewmodel.DownloadsUiState

/** 批量操作菜单中"删除 (N)"项的标签 */
@Composable
fun DeleteSelectedLabel(uiState: State<DownloadsUiState>) {
    // Reading uiState.value during composition makes the count recompose as the selection changes;
    // an empty selection shows "Delete (0)".
    Text(
        "Delete (${uiState.value.selectedFileIds.size})",
        color = MaterialTheme.colorScheme.error,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Same label for callers that already hold the selected id set.
 */
@Composable
fun DeleteSelectedLabel(selectedIds: Set<String>) {
    Text(
        "Delete (${selectedIds.size})",
        color = MaterialTheme.colorScheme.error,
        fontWeight = FontWeight.SemiBold
    )
}
