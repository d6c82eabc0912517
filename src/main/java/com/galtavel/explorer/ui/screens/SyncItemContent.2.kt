package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.TransferProgress
import com.galtavel.explorer.viewmodel.SyncViewModel

private class SyncItemContent(
    private val progress: TransferProgress,
    private val syncViewModel: SyncViewModel,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The card background switches to the error container for failed transfers and uses the
        // secondary container otherwise.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (progress.isError()) MaterialTheme.colorScheme.errorContainer
                else MaterialTheme.colorScheme.secondaryContainer
            )
        ) {
            // invoke is a member extension on ColumnScope. Here, with supplies the SyncCardContent
            // instance and the Card content lambda supplies the ColumnScope.
            with(SyncCardContent(progress, syncViewModel)) { invoke() }
        }
    }
}
