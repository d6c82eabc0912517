/*
 * Renders one file transfer's card from a TransferProgress snapshot and lets the user dismiss it
 * through SyncViewModel once the transfer has ended. The isError and isCompleted flags choose the
 * header icon and its tint, whether a Dismiss button appears, and whether the body shows a
 * progress bar or a final message. The progress bar appears only while both flags are false.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galtavel.explorer.model.TransferProgress
import com.galtavel.explorer.viewmodel.SyncViewModel

// Card body: file header row, then either the running progress or the final status.
internal class SyncCardContent(
    private val progress: TransferProgress,
    private val syncViewModel: SyncViewModel,
) {
    /**
     * This is an extension on ColumnScope, so a caller can invoke it inside a Column. It reads
     * only the constructor values, so showing a new progress snapshot needs a new instance.
     */
    @Composable
    fun ColumnScope.invoke() {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = when {
                        // Error is checked first, so a transfer flagged as both errored and
                        // completed gets the error icon.
                        progress.isError -> Icons.Default.Error
                        progress.isCompleted -> Icons.Default.CheckCircle
                        else -> Icons.AutoMirrored.Filled.Send
                    },
                    contentDescription = null,
                    tint = if (progress.isError) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.primary
                    }
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the name the leftover row width, which pushes the Dismiss
                // button to the end of the row.
                Text(progress.fileName, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                if (progress.isCompleted || progress.isError) {
                    // The button is offered only in a finished state, and clearTransferProgress is
                    // the only action this card triggers.
                    Button(onClick = { syncViewModel.clearTransferProgress() }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        Text("Dismiss", color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            }

            Spacer(Modifier.height(8.dp))

            if (progress.isError || progress.isCompleted) {
                if (progress.isCompleted) {
                    Text("Transfer Complete! Saved to Downloads.", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                } else {
                    // A generic text is shown when no errorMessage was given.
                    Text(progress.errorMessage ?: "Transfer Failed", color = MaterialTheme.colorScheme.error)
                }
            } else {
                // The Material 3 indicator takes a fraction from 0 to 1, so a percentage of 0.4
                // fills 40 percent of the bar.
                LinearProgressIndicator(progress = { progress.percentage }, modifier = Modifier.fillMaxWidth())
                // While the transfer is running, an errorMessage is shown as a small note in the
                // primary colour rather than as a failure.
                progress.errorMessage?.let { err ->
                    Spacer(Modifier.height(6.dp))
                    Text(err, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
