package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DeduplicationResult
import com.galtavel.explorer.model.PhotoDeduplicator
import java.io.File

/**
 * Reads the download directory on every call, so a changed setting applies; hash and EXIF fields
 * may be null.
 */
private fun checkForDuplicate(
    server: SyncServer,
    filename: String,
    filesize: Long,
    sha256: String?,
    exifTimestamp: Long?,
    cameraMake: String?,
    cameraModel: String?
): DeduplicationResult = PhotoDeduplicator.precheckDuplicate(
    File(server.downloadDirProvider()), filename, filesize, sha256, exifTimestamp, cameraMake, cameraModel
)
