package com.galtavel.explorer.ui.components

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Decodes small previews of image files for the quick-jump and file tiles. */
object ThumbnailLoader {
    private const val TARGET_SIZE_PX = 128

    /** A downsampled bitmap of the image at path, or null when it can't be decoded. */
    fun loadThumbnail(path: String): ImageBitmap? = try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= TARGET_SIZE_PX && bounds.outHeight / (sampleSize * 2) >= TARGET_SIZE_PX) {
            sampleSize *= 2
        }
        BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })?.asImageBitmap()
    } catch (e: Exception) {
        null
    }
}
