/*
 * Builds a record for one file: a SHA-256 hex digest of its bytes and, for files whose extension
 * is in a fixed photo or video list, the EXIF original capture time and the camera make and model.
 * extract always hashes first, then rejects non-media or missing files with null metadata and
 * isPhotoOrVideo false. Any exception while reading metadata is swallowed.
 */
package com.galtavel.explorer.model

import com.drew.imaging.ImageMetadataReader
import com.drew.metadata.exif.ExifIFD0Directory
import com.drew.metadata.exif.ExifSubIFDDirectory
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class PhotoMetadata(
    val file: File,
    val sha256: String,
    val dateTimeOriginal: Long?,
    val formattedDate: String?,
    val cameraMake: String?,
    val cameraModel: String?,
    val isPhotoOrVideo: Boolean
) {
    companion object {
        fun extract(file: File): PhotoMetadata {
            // Hashing comes before the media check, so every file gets a digest. A missing or
            // unreadable file yields an empty string rather than an exception.
            val sha = calculateSha256(file)
            val ext = file.extension.lowercase()
            
            val photoExts = setOf("jpg", "jpeg", "heic", "heif", "png", "webp", "dng", "cr2", "nef")
            val videoExts = setOf("mp4", "mov", "m4v")
            
            // ext was lowercased, so "IMG.JPG" matches. A name with no extension gives "" and
            // never counts as media.
            val isMedia = photoExts.contains(ext) || videoExts.contains(ext)
            
            if (!isMedia || !file.exists()) {
                return PhotoMetadata(file, sha, null, null, null, null, false)
            }

            var dateMillis: Long? = null
            var dateStr: String? = null
            var make: String? = null
            var model: String? = null

            try {
                val metadata = ImageMetadataReader.readMetadata(file)
                
                // 1. Extract Date
                val exifDir = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory::class.java)
                // getDate gives null when the tag is absent or unparsable, and both date fields
                // then stay null.
                val dateTaken: Date? = exifDir?.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL)
                
                if (dateTaken != null) {
                    dateMillis = dateTaken.time
                    // Example output: "2021-03-05_142233". It has no colons or spaces, so it fits
                    // in a file name. getDate reads the zone-less EXIF time as UTC, so it is
                    // formatted in UTC to give back the camera's own clock time.
                    val sdf = SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US)
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    dateStr = sdf.format(dateTaken)
                }

                // 2. Extract Camera
                val ifd0Dir = metadata.getFirstDirectoryOfType(ExifIFD0Directory::class.java)
                make = ifd0Dir?.getString(ExifIFD0Directory.TAG_MAKE)?.trim()
                model = ifd0Dir?.getString(ExifIFD0Directory.TAG_MODEL)?.trim()

            } catch (e: Exception) {
                // Fields not read before the failure stay null
            }

            // This is true even when reading failed and all four metadata fields are null.
            return PhotoMetadata(file, sha, dateMillis, dateStr, make, model, true)
        }

        private fun calculateSha256(file: File): String {
            return try {
                val digest = MessageDigest.getInstance("SHA-256")
                // Reading in 8192-byte chunks keeps memory fixed for any file size. use closes the
                // stream even if read throws.
                file.inputStream().use { fis ->
                    val buffer = ByteArray(8192)
                    var count: Int
                    // also stores the read count before the -1 end-of-stream test. Only count
                    // bytes are hashed, because the last chunk is usually partial.
                    while (fis.read(buffer).also { count = it } != -1) {
                        digest.update(buffer, 0, count)
                    }
                }
                // Each byte becomes two lowercase hex digits, giving 64 characters; for example,
                // byte -1 becomes "ff".
                digest.digest().joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                ""
            }
        }
    }
}
