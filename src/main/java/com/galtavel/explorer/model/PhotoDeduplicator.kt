package com.galtavel.explorer.model

import java.io.File
import kotlin.math.abs

/**
 * Photo transfer deduplication engine.
 *
 * Compares photo metadata (SHA-256, Date-Time Original, Camera Make/Model)
 * to ensure:
 * 1. Files are never silently overwritten or skipped if content differs (name collision preservation).
 * 2. Identical photos are deduplicated even if names are edited or file formats
 *    were converted (JPEG vs HEIC).
 * 3. Colliding filenames containing distinct photos get a suffix built from the
 *    capture date or the sender device name, plus a counter when needed.
 */
object PhotoDeduplicator {

    fun resolveDestination(
        incomingFile: File,
        targetDir: File,
        desiredFileName: String = incomingFile.name,
        senderDeviceName: String = "Device"
    ): DeduplicationResult {
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }

        val safeName = desiredFileName
            .replace("\\", "/")
            .substringAfterLast("/")
            .trimStart(*charArrayOf())
            .replace(Regex("^(staging|transfer)_\\d+_"), "")
            .trim()
            
        val namePart = safeName.takeIf { it.isNotEmpty() } ?: "download_${System.currentTimeMillis()}"
        val hasExt = namePart.lastIndexOf('.') > 0 && namePart.lastIndexOf('.') < namePart.length - 1
        val baseNameRaw = if (hasExt) namePart.substring(0, namePart.lastIndexOf('.')) else namePart
        val ext = if (hasExt) namePart.substring(namePart.lastIndexOf('.') + 1).lowercase() else ""
        val extSuffix = if (ext.isNotEmpty()) ".$ext" else ""

        var targetFile = File(targetDir, namePart)

        // Metadata of the incoming file is evaluated lazily to avoid reading the file
        // from disk if the incoming file is a non-conflict UniqueFile.
        val incomingMeta by lazy { PhotoMetadata.extract(incomingFile) }

        // 1. Format Conversion Check (e.g. HEIC -> JPG or JPG -> HEIC)
        // If file extension is jpg/jpeg, check if heic version exists. If heic, check if jpg version exists.
        val convertedExt = when (ext) {
            "jpg", "jpeg" -> "heic"
            "heic" -> "jpg"
            else -> null
        }
        if (convertedExt != null) {
            val convertedFile = File(targetDir, "$baseNameRaw.$convertedExt")
            if (convertedFile.exists() && convertedFile.canonicalPath != incomingFile.canonicalPath) {
                val existingMeta = PhotoMetadata.extract(convertedFile)
                if (isSamePhotoByExif(incomingMeta, existingMeta)) {
                    return DeduplicationResult.ConvertedFormatDuplicate(
                        convertedFile,
                        "Identical photo already backed up as .${convertedExt}"
                    )
                }
            }
        }

        if (!targetFile.exists() || targetFile.canonicalPath == incomingFile.canonicalPath) {
            return DeduplicationResult.UniqueFile(targetFile)
        }

        val existingMeta = PhotoMetadata.extract(targetFile)

        // 2. Checksum Comparison (Exact Match)
        if (incomingMeta.sha256.isNotBlank() && incomingMeta.sha256 == existingMeta.sha256) {
            return DeduplicationResult.ExactDuplicate(targetFile)
        }

        // 3. Capture timestamp and camera comparison
        if (isSamePhotoByExif(incomingMeta, existingMeta)) {
            return DeduplicationResult.ExactDuplicate(targetFile)
        }

        // 4. Name Collision preserved: format as {BaseName}_{DateOrDevice}[_{Counter}].{Ext}
        val safeSender = senderDeviceName.replace(Regex(""), "_").take(12).ifBlank { "Device" }
        
        // Use photo's taken date if available, else device name
        val suffix = incomingMeta.formattedDate ?: safeSender
        
        var finalTarget = File(targetDir, "${baseNameRaw}_${suffix}${extSuffix}")
        var counter = 1
        while (finalTarget.exists() && finalTarget.canonicalPath != incomingFile.canonicalPath) {
            finalTarget = File(targetDir, "${baseNameRaw}_${suffix}_${counter}${extSuffix}")
            counter++
        }

        return DeduplicationResult.NameCollision(
            finalTarget,
            "Preserved distinct file: Renamed to avoid overwriting existing $namePart"
        )
    }

    /**
     * Compares two photos to determine if they are the same camera shot using EXIF metadata.
     * Compares DateTimeOriginal (within 1.5s precision margin) and camera spec.
     */
    private fun isSamePhotoByExif(metaA: PhotoMetadata, metaB: PhotoMetadata): Boolean {
        if (!(metaA.isPhotoOrVideo && metaB.isPhotoOrVideo)) return false

        val dateA = metaA.dateTimeOriginal
        val dateB = metaB.dateTimeOriginal
        if (dateA == null || dateB == null) return false

        // Matches capture timestamp within a safe margin of 1.5 seconds
        val timestampsMatch = abs(dateA - dateB) <= 1500L

        // If both have camera models, they must match or share the camera make.
        // If one lacks them, skip model comparison.
        val modelsMatch = if (metaA.cameraModel != null && metaB.cameraModel != null) {
            metaA.cameraModel.equals(metaB.cameraModel, ignoreCase = true) || 
            (metaA.cameraMake != null && metaA.cameraMake.equals(metaB.cameraMake, ignoreCase = true))
        } else {
            true
        }

        return timestampsMatch && modelsMatch
    }

    /**
     * Lightweight pre-check that decides from the sender's reported digest,
     * size and EXIF data whether an incoming file is already present.
     *
     * Resolution order:
     *   1. Compute the conflict target file `File(targetDir, sanitizedDesiredName)`.
     *   2. Cross-format check: if the desired name is JPEG/HEIC, a capture time is
     *      known and the opposite format already exists at the same stem with a
     *      matching EXIF tag, return [DeduplicationResult.ConvertedFormatDuplicate].
     *   3. If the conflict target exists, a digest is given and the sizes match
     *      (or no size is given), compare digests and then EXIF data.
     *   4. Otherwise, for image extensions with a capture time, compare EXIF data.
     *
     * Returns null when no duplicate is found. It does not create directories
     * and never writes to disk.
     */
    fun precheckDuplicate(
        targetDir: File,
        desiredFileName: String,
        fileSize: Long,
        incomingSha256: String?,
        exifTimestampMs: Long?,
        cameraMake: String?,
        cameraModel: String?
    ): DeduplicationResult? {
        val safeName = desiredFileName
            .replace("\\", "/")
            .substringAfterLast("/")
            .trimStart(*charArrayOf())
            .replace(Regex("^(staging|transfer)_\\d+_"), "")
            .trim()
        if (safeName.isEmpty()) return null

        val dotIndex = safeName.lastIndexOf('.')
        val hasExt = dotIndex > 0 && dotIndex < safeName.length - 1
        val stem = if (hasExt) safeName.substring(0, dotIndex) else safeName
        val ext = if (hasExt) safeName.substring(dotIndex + 1).lowercase() else ""
        val isImageExt = ext in setOf("jpg", "jpeg", "heic", "heif", "png", "", "", "", "", "", "", "")

        val targetFile = File(targetDir, safeName)
        val incomingDigest = incomingSha256?.trim()?.lowercase().orEmpty()
        val incomingCapture = exifTimestampMs?.takeIf { it > 0L }
        val incomingMake = cameraMake?.trim()?.takeIf { it.isNotEmpty() }
        val incomingModel = cameraModel?.trim()?.takeIf { it.isNotEmpty() }

        val incomingMeta = PhotoMetadata(
            file = targetFile,
            sha256 = incomingDigest,
            dateTimeOriginal = incomingCapture,
            formattedDate = null,
            cameraMake = incomingMake,
            cameraModel = incomingModel,
            isPhotoOrVideo = isImageExt
        )

        if (incomingMeta.dateTimeOriginal != null) {
            val convertedExt = when (ext) {
                "jpg", "jpeg" -> "heic"
                "heic" -> "jpg"
                else -> null
            }
            if (convertedExt != null) {
                val convertedFile = File(targetDir, "$stem.$convertedExt")
                if (convertedFile.exists() && convertedFile.isFile) {
                    val existingMeta = PhotoMetadata.extract(convertedFile)
                    if (isSamePhotoByExif(incomingMeta, existingMeta)) {
                        return DeduplicationResult.ConvertedFormatDuplicate(
                            convertedFile,
                            "Identical photo already backed up as .${convertedExt}"
                        )
                    }
                }
            }
        }

        if (targetFile.exists() && targetFile.isFile) {
            if (incomingDigest.isNotBlank() && (fileSize <= 0L || targetFile.length() == fileSize)) {
                val existingMeta = PhotoMetadata.extract(targetFile)
                if (existingMeta.sha256.isNotBlank() &&
                    existingMeta.sha256.equals(incomingDigest, ignoreCase = true)
                ) {
                    return DeduplicationResult.ExactDuplicate(targetFile)
                }
                // Content hash didn't match; fall back to the EXIF heuristic only
                // when the incoming capture time is available for comparison.
                if (incomingMeta.dateTimeOriginal != null) {
                    if (isSamePhotoByExif(incomingMeta, existingMeta)) {
                        return DeduplicationResult.ExactDuplicate(targetFile)
                    }
                }
            } else if (incomingMeta.dateTimeOriginal != null && isImageExt) {
                val existingMeta = PhotoMetadata.extract(targetFile)
                if (isSamePhotoByExif(incomingMeta, existingMeta)) {
                    return DeduplicationResult.ExactDuplicate(targetFile)
                }
            }
        }

        return null
    }
}
