/*
 * Places a fully received staging file according to PhotoDeduplicator's verdict. It returns a
 * FileItem for whichever file now stands for the upload. For either kind of duplicate, the staging
 * copy is deleted and the result points at the file already present. For the other outcomes, the
 * staging copy is moved to the path the deduplicator chose.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DeduplicationResult
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PhotoDeduplicator
import java.io.File

internal class StagedFileFinalizer(
    private val stagingFile: File,
    private val destDir: File,
    private val originalFileName: String,
    private val senderName: String?
) {

    suspend operator fun invoke(): FileItem {
        // senderName must be non-null here; a null value throws NullPointerException before any
        // file is touched.
        return when (val dedupResult = PhotoDeduplicator.resolveDestination(stagingFile, destDir, originalFileName, senderName!!)) {
            is DeduplicationResult.ExactDuplicate -> {
                // Nothing new is kept, and the result of delete() is not checked. The item
                // describes the existing file with a suffix, e.g. IMG_1.jpg becomes "IMG_1.jpg
                // (Duplicate Skipped)".
                stagingFile.delete()
                FileItem(
                    path = dedupResult.existingFile.absolutePath,
                    name = "${dedupResult.existingFile.name} (Duplicate Skipped)",
                    id = dedupResult.existingFile.absolutePath,
                    size = dedupResult.existingFile.length(),
                    lastModified = dedupResult.existingFile.lastModified()
                )
            }
            is DeduplicationResult.ConvertedFormatDuplicate -> {
                // Handled like an exact duplicate, except that the name suffix is the
                // deduplicator's reason text in parentheses.
                stagingFile.delete()
                FileItem(
                    path = dedupResult.existingFile.absolutePath,
                    name = "${dedupResult.existingFile.name} (${dedupResult.reason})",
                    id = dedupResult.existingFile.absolutePath,
                    size = dedupResult.existingFile.length(),
                    lastModified = dedupResult.existingFile.lastModified()
                )
            }
            is DeduplicationResult.NameCollision -> {
                // The move runs before the FileItem is built, so length() and lastModified() read
                // the file at its resolved path.
                SyncServer.moveFileSafely(stagingFile, dedupResult.resolvedFile)
                FileItem(
                    path = dedupResult.resolvedFile.absolutePath,
                    name = dedupResult.resolvedFile.name,
                    id = dedupResult.resolvedFile.absolutePath,
                    size = dedupResult.resolvedFile.length(),
                    lastModified = dedupResult.resolvedFile.lastModified()
                )
            }
            is DeduplicationResult.UniqueFile -> {
                // Uses the same move-then-describe order as a name collision, with the target path
                // the deduplicator picked.
                SyncServer.moveFileSafely(stagingFile, dedupResult.targetFile)
                FileItem(
                    path = dedupResult.targetFile.absolutePath,
                    name = dedupResult.targetFile.name,
                    id = dedupResult.targetFile.absolutePath,
                    size = dedupResult.targetFile.length(),
                    lastModified = dedupResult.targetFile.lastModified()
                )
            }
        }
    }
}
