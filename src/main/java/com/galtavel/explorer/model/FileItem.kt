/*
 * Models one entry for the lists and adds display helpers derived from its fields. fromFile turns
 * a java.io.File into an item keyed by its absolute path, with size 0 for folders and the
 * protection flag taken from FileSafetyFilter. formattedSize and timeBucket are recomputed on
 * every read, so equality and copies of the data class carry only the constructor fields.
 */
package com.galtavel.explorer.model

import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * One file or folder as the lists show it. Source and category follow from the path and name
 * unless given.
 */
data class FileItem(
    val id: String,
    val name: String,
    val path: String,
    val size: Long,
    val lastModified: Long,
    val isDirectory: Boolean = false,
    val isProtected: Boolean = false,
    val source: DownloadSource = DownloadSource.detectFromPath(path),
    val category: FileCategory =
        if (isDirectory) FileCategory.OTHER else FileCategory.fromExtension(name.substringAfterLast('.', ""))
) {
    val formattedSize: String
        get() = formatFileSize(size)

    /** Worked out against the current time each time it is read. */
    val timeBucket: TimeBucket
        get() {
            val now = System.currentTimeMillis()
            // Anything changed in the last 30 minutes is JUST_NOW before any calendar check runs;
            // a lastModified in the future also gives a negative difference and lands here.
            if (now - lastModified < 30 * 60 * 1000L) return TimeBucket.JUST_NOW
            val startOfToday = Calendar.getInstance().apply {
                timeInMillis = now
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            val day = 24 * 60 * 60 * 1000L
            return when {
                lastModified >= startOfToday -> TimeBucket.TODAY
                lastModified >= startOfToday - day -> TimeBucket.YESTERDAY
                // With yesterday handled above, this covers the five calendar days before
                // yesterday; a file from four days ago at noon falls before yesterday's midnight
                // but after startOfToday minus six days, so it is THIS_WEEK.
                lastModified >= startOfToday - 6 * day -> TimeBucket.THIS_WEEK
                else -> TimeBucket.OLDER
            }
        }

    companion object {
        /** 512 gives "512 B", 1536 gives "1.5 KB", 5 * 1024 * 1024 gives "5.0 MB". */
        fun formatFileSize(size: Long): String {
            if (size < 1024) return "$size B"
            val units = arrayOf("KB", "MB", "GB", "TB")
            var value = size / 1024.0
            var unit = 0
            // Divides until the value is below 1024 or the unit reaches TB: 3221225472 bytes
            // becomes 3145728.0 KB, then 3072.0 MB, then 3.0 GB; beyond TB the number simply
            // grows.
            while (value >= 1024 && unit < units.size - 1) {
                value /= 1024
                unit++
            }
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            return String.format(Locale.US, "%.1f %s", value, units[unit])
        }

        fun fromFile(file: File): FileItem = FileItem(
            id = file.absolutePath,
            name = file.name,
            path = file.absolutePath,
            size = if (file.isDirectory) 0L else file.length(),
            lastModified = file.lastModified(),
            isDirectory = file.isDirectory,
            isProtected = FileSafetyFilter.isProtectedFromDeletion(file)
        )
    }
}
