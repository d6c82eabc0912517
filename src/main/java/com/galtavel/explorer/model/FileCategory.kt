/*
 * Maps a file extension to a filter category and gives each category a label and icon for display.
 * fromExtension lowercases its input and tests the sets in order, so the first set that holds the
 * extension decides, and anything unmatched, including an empty extension, becomes OTHER.
 */
package com.galtavel.explorer.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * ALL is the filter that matches every category; no file gets it from fromExtension.
 */
enum class FileCategory(val label: String, val icon: ImageVector) {
    ALL("All", Icons.Default.Category),
    IMAGES("Images", Icons.Default.Image),
    VIDEOS("Videos", Icons.Default.VideoFile),
    AUDIO("Audio", Icons.Default.AudioFile),
    DOCUMENTS("Documents", Icons.Default.Description),
    ARCHIVES("Archives", Icons.Default.Archive),
    APPS("Apps", Icons.Default.Android),
    /**
     * OTHER is what fromExtension returns for any extension not listed below, and what FileItem
     * gives every directory.
     */
    OTHER("Other", Icons.Default.InsertDriveFile);

    companion object {
        /**
         * Entries are lowercase because fromExtension lowercases before the lookup, so a
         * mixed-case entry here would never match.
         */
        private val IMAGE_EXTS = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif", "svg", "dng")
        private val VIDEO_EXTS = setOf("mp4", "mkv", "mov", "avi", "webm", "3gp", "m4v")
        private val AUDIO_EXTS = setOf("mp3", "wav", "ogg", "m4a", "aac", "flac", "opus", "amr")
        private val DOCUMENT_EXTS = setOf(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp",
            "csv", "md", "epub"
        )
        /**
         * FileItem passes only the text after the last dot, so a file named photos.tar.gz arrives
         * here as gz and lands in ARCHIVES.
         */
        private val ARCHIVE_EXTS = setOf("zip", "rar", "7z", "tar", "gz", "bz2", "xz")
        private val APP_EXTS = setOf("apk", "xapk", "apks", "aab")

        /** The extension is taken without its dot; case is ignored. */
        fun fromExtension(extension: String): FileCategory = when (extension.lowercase()) {
            in IMAGE_EXTS -> IMAGES
            in VIDEO_EXTS -> VIDEOS
            in AUDIO_EXTS -> AUDIO
            in DOCUMENT_EXTS -> DOCUMENTS
            in ARCHIVE_EXTS -> ARCHIVES
            in APP_EXTS -> APPS
            else -> OTHER
        }
    }
}
