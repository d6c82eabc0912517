/*
 * Draws one file card: a 72dp rounded box tinted at low alpha holds either the thumbnail or the
 * icon, and below it come the item name and a secondary line. All inputs are fixed constructor
 * values, so the card shows new data only when it is built again with it. It is shaped as a
 * ColumnScope content lambda so it can be passed wherever such a block is expected.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavel.explorer.model.FileItem

/**
 * The tint colours the fallback icon and, at 12% alpha, the background of the preview box, so both
 * keep one accent colour per card.
 */
internal class SyncScreenCardContent(
    private val tint: Color,
    private val item: FileItem,
    private val thumbnail: ImageBitmap?,
    private val icon: ImageVector,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The outer column fills the width with 6dp padding and centres each child horizontally,
        // so the name and size lines sit under the middle of the preview box.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Thumbnail or icon
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(tint.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // A non-null thumbnail always wins over the icon; both use the item name as their
                // content description.
                if (thumbnail != null) {
                    // Crop scaling fills the whole box and trims the edges of images whose aspect
                    // ratio differs, instead of leaving bars.
                    Image(
                        bitmap = thumbnail,
                        contentDescription = item.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        imageVector = icon,
                        contentDescription = item.name,
                        modifier = Modifier.size(36.dp),
                        tint = tint,
                    )
                }
            }

            Spacer(Modifier.height(4.dp))

            // The name is held to one centred, ellipsized line, so a long name never makes one
            // card taller than its neighbours.
            Text(
                text = item.name,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontWeight = FontWeight.Medium
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )

            // Directories show the literal "Folder" in place of a size; files show formattedSize
            // in 9sp outline colour as secondary text.
            Text(
                text = if (item.isDirectory) "Folder" else item.formattedSize,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 9.sp),
                color = MaterialTheme.colorScheme.outline,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}
