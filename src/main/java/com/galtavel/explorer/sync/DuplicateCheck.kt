package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DeduplicationResult
import com.galtavel.explorer.model.PhotoDeduplicator
import java.io.File

/**
 * Reads the download directory on every call, so a changed setting applies; hash and EXIF fields
 * may be null. Null when no duplicate is found.
 */
internal fun SyncServer.deduplicate(
    fileName: String,
    fileSize: Long,
    sha256Header: String?,
    exifTimestamp: Long?,
    cameraMake: String?,
    cameraModel: String?
): DeduplicationResult? = PhotoDeduplicator.precheckDuplicate(
    File(downloadDirProvider()), fileName, fileSize, sha256Header, exifTimestamp, cameraMake, cameraModel
)
