package com.galtavel.explorer.model

import java.io.File

/**
 * Outcome of PhotoDeduplicator: where an incoming file goes, or which existing file it repeats.
 */
sealed class DeduplicationResult {
    data class UniqueFile(val targetFile: File) : DeduplicationResult()
    data class ExactDuplicate(val existingFile: File) : DeduplicationResult()
    data class ConvertedFormatDuplicate(val existingFile: File, val reason: String) : DeduplicationResult()
    data class NameCollision(val resolvedFile: File, val reason: String) : DeduplicationResult()
}
