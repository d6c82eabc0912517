/*
 * Shows one file transfer as a row with an icon, the file name, a status line and a dismiss
 * button, plus a progress bar below it while the transfer is still running. The error flag is
 * checked before the completed flag throughout, so a transfer marked both is shown as failed.
 * Pressing dismiss asks the view model to clear the transfer progress.
 */
package com.galtavel.explorer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

@Composable
fun ColumnScope.TransferProgressItem(progress: TransferProgress, syncViewModel: SyncViewModel) {
    Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Error takes priority over completion, so a transfer flagged as both gets the error
            // icon and the error tint.
            val icon = when {
                progress.isError -> Icons.Default.Error
                progress.isCompleted -> Icons.Default.CheckCircle
                else -> Icons.AutoMirrored.Filled.Send
            }
            val color = if (progress.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary

            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = color)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the text column the space left over after the icon and the optional
            // 28dp button, so with maxLines = 1 a long name is cut short instead of pushing the
            // button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    progress.fileName,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = progress.errorMessage ?: when {
                        progress.isError -> "Transfer Failed"
                        progress.isCompleted -> "Sent via Wi-Fi Drop!"
                        else -> "Sending (${(progress.percentage * 100).toInt()}%)..."
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = color
                )
            }
            // The dismiss button only appears once the transfer has ended, whether it succeeded or
            // failed.
            if (progress.isCompleted || progress.isError) {
                IconButton(onClick = { syncViewModel.clearTransferProgress() }, modifier = Modifier.size(28.dp)) {
                    Text("✕", fontWeight = FontWeight.Bold)
                }
            }
        }
        // This condition is the exact opposite of the dismiss button's, so the row shows either
        // the button or the bar, never both.
        if (!progress.isError && !progress.isCompleted) {
            Spacer(Modifier.height(6.dp))
            LinearProgressIndicator(progress = { progress.percentage }, modifier = Modifier.fillMaxWidth())
        }
    }
}
