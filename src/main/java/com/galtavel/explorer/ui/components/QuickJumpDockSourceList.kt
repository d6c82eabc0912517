/*
 * Builds the scrollable source picker: a header row, then one SourceItem per entry in
 * availableSources. The header and every row share the current selection, the selection callback
 * and the dialog-visibility state.
 */
package com.galtavel.explorer.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Source list: a [LazyColumn] with a header item followed by one row
 * per available source.
 */
@Composable
fun QuickJumpDockSourceList(
    selectedSource: String?,
    onSelectSource: (String?) -> Unit,
    availableSources: List<String>,
    showAppFilterDialog: MutableState<Boolean>,
) {
    // Height is capped at 350dp, so a long source list scrolls instead of growing without limit.
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 350.dp)) {
        item {
            // The header is always present, even when no sources are available.
            SourcesHeaderItem(
                onSelect = onSelectSource,
                selected = selectedSource,
                showAppFilterDialog = showAppFilterDialog,
            )
        }

        // When availableSources is empty, only the header is shown.
        items(availableSources) { source ->
            SourceItem(
                source = source,
                selected = selectedSource,
                onSelect = onSelectSource,
                showAppFilterDialog = showAppFilterDialog,
            )
        }
    }
}
