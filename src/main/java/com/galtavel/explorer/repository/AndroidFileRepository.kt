/*
 * Implements FileRepository on top of the device file system, MediaStore and the platform's intent
 * system. Listing methods build FileItem values through FileItem.fromFile and pass entries through
 * FileSafetyFilter to hide them, while move, delete and rename refuse anything the filter marks as
 * protected. Search reuses the recent-downloads merge instead of walking storage. Open and share
 * turn paths into content URIs via the "<packageName>.fileprovider" authority and launch
 * activities from the provider's context. Suspend methods move their I/O to Dispatchers.IO, and
 * user messages are posted to the main thread as toasts.
 */
package com.galtavel.explorer.repository

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.media.MediaScannerConnection
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.galtavel.explorer.model.DownloadSource
import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.FileSafetyFilter
import com.galtavel.explorer.platform.AndroidContextProvider
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own. Each call reads the file system or MediaStore afresh, so results
 * never come from a cache.
 */
class AndroidFileRepository : FileRepository {

    /**
     * The getter reads the provider on every access, so the provider must be set up before any
     * method that touches context is called.
     */
    private val context: Context
        get() = AndroidContextProvider.context

    /**
     * Returns the path whether or not the directory exists. Callers that need the folder must
     * check for it themselves.
     */
    override fun getDefaultDownloadPath(): String {
        return Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        ).absolutePath
    }

    /**
     * Builds the roots in a fixed order: the standard public folders, then the whole primary
     * volume, then any secondary volumes. Each entry is added only if its directory exists at call
     * time, so the list can be empty.
     */
    override fun getRootDirectories(): List<FileItem> {
        val roots = mutableListOf<FileItem>()

        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (downloads.exists()) roots.add(downloads.toFileItem("Downloads"))

        val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        if (documents.exists()) roots.add(documents.toFileItem("Documents"))

        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (pictures.exists()) roots.add(pictures.toFileItem("Pictures"))

        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        if (movies.exists()) roots.add(movies.toFileItem("Movies"))

        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        if (dcim.exists()) roots.add(dcim.toFileItem("DCIM (Camera)"))

        // The primary volume root contains the shortcut folders above, so the same files can be
        // reached from two entries.
        val externalRoot = Environment.getExternalStorageDirectory()
        if (externalRoot.exists()) roots.add(externalRoot.toFileItem("Internal Storage"))

        try {
            // The array has one entry per storage volume, with the primary volume at index 0.
            // Skipping index 0 avoids adding the primary volume a second time. Entries can be null
            // for unavailable volumes, hence the null check.
            val filesDirs = context.getExternalFilesDirs(null)
            if (filesDirs != null) {
                for (i in filesDirs.indices) {
                    val file = filesDirs[i]
                    if (i > 0 && file != null) {
                        // Climb from .../Android/data/<package>/files up to the volume root
                        val appSpecificRoot = file.parentFile?.parentFile?.parentFile?.parentFile
                        // For example, /storage/XXXX-XXXX/Android/data/pkg/files climbs to
                        // /storage/XXXX-XXXX. That is labelled "External Storage (XXXX-XXXX)" if
                        // readable.
                        if (appSpecificRoot != null && appSpecificRoot.exists() && appSpecificRoot.canRead()) {
                            roots.add(appSpecificRoot.toFileItem("External Storage (${appSpecificRoot.name})"))
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        return roots
    }

    /**
     * Merges two sources into one map keyed by path: MediaStore rows first, then a direct scan of
     * known app folders. Because the scan writes later, its FileItem replaces a MediaStore item
     * with the same path string. The merged values come back newest first.
     */
    override suspend fun getRecentDownloads(): List<FileItem> = withContext(Dispatchers.IO) {
        val uniqueFiles = mutableMapOf<String, FileItem>()
        
        // 1. Query MediaStore for recently modified entries
        try {
            val projection = arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED
            )
            // DATE_MODIFIED is stored in seconds. Sorting descending makes the cursor yield the
            // newest rows first, so the row cap below keeps the most recent entries.
            val sortOrder = "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
            
            // Build a list of all content URIs to query
            val urisToQuery = mutableListOf<android.net.Uri>()
            // The Downloads collection is only queried from Android Q on. The general Files
            // collection is always queried, so one file can come back from both; the path check
            // below drops the second copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                urisToQuery.add(MediaStore.Downloads.EXTERNAL_CONTENT_URI)
            }
            urisToQuery.add(MediaStore.Files.getContentUri("external"))
            
            for (collectionUri in urisToQuery) {
                try {
                    // No selection is passed, so each collection is read in full, in modification
                    // order, until the cap is reached.
                    val cursor = context.contentResolver.query(
                        collectionUri,
                        projection,
                        null,
                        null,
                        sortOrder
                    )
                    
                    cursor?.use { c ->
                        val idColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                        val nameColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                        // DATA is looked up with getColumnIndex rather than the throwing variant.
                        // A missing column gives -1, which makes the path null, and the row is
                        // then skipped by the blank-path check.
                        val dataColumn = c.getColumnIndex(MediaStore.MediaColumns.DATA)
                        val sizeColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                        val dateColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
 
                        // The counter is reset for each collection and only counts rows actually
                        // added. Two collections can therefore contribute up to 100 items each.
                        var count = 0
                        val maxLimit = 100
                        val downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
                        
                        while (c.moveToNext() && count < maxLimit) {
                            val mediaId = c.getLong(idColumn)
                            val name = c.getString(nameColumn) ?: "Unknown"
                            val path = if (dataColumn != -1) c.getString(dataColumn) else null
                            val size = c.getLong(sizeColumn)
                            val dateSecs = c.getLong(dateColumn)
                            // Converts to the milliseconds File.lastModified uses, e.g.
                            // 1,700,000,000 s becomes 1,700,000,000,000 ms.
                            val dateMillis = dateSecs * 1000L
 
                            val rawPath = path ?: ""
                            val isActuallyFolder = java.io.File(rawPath).isDirectory
                            
                            // Skip entries without a path or whose file is gone
                            if (rawPath.isBlank() || !java.io.File(rawPath).exists()) continue
                            
                            // Skip entries the safety filter hides
                            if (FileSafetyFilter.shouldHideFromListing(java.io.File(rawPath))) {
                                continue
                            }
                            
                            // Don't add duplicates by path
                            if (uniqueFiles.containsKey(rawPath)) continue
                            
                            // Folders are only kept when they lie inside Downloads
                            if (isActuallyFolder && !rawPath.startsWith(downloadsPath)) {
                                continue
                            } else if (isActuallyFolder && rawPath == downloadsPath) {
                                continue // Skip the root Downloads folder itself as an item
                            }
 
                            // The extension comes from the display name, not the path. For
                            // example, "report.pdf" gives "pdf" and a name with no dot gives "".
                            val extension = name.substringAfterLast('.', "")
                            val sourceApp = DownloadSource.detectFromPath(rawPath)
                            val protectedStatus = FileSafetyFilter.isProtectedFromDeletion(java.io.File(rawPath))
 
                            uniqueFiles[rawPath] = FileItem(
                                id = mediaId.toString(),
                                name = java.io.File(rawPath).name.ifEmpty { name },
                                path = rawPath,
                                size = if (isActuallyFolder) 0L else size,
                                lastModified = maxOf(dateMillis, java.io.File(rawPath).lastModified()),
                                isDirectory = isActuallyFolder,
                                isProtected = protectedStatus,
                                source = sourceApp,
                                category = if (isActuallyFolder) FileCategory.OTHER else FileCategory.fromExtension(extension)
                            )
                            // Incremented only after a successful insert, so skipped rows do not
                            // use up the 100-item cap.
                            count++
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
 
        // 2. Direct scanning of common app/mobile folders
        val externalRoot = Environment.getExternalStorageDirectory()
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Fixed candidate folders under Downloads, Pictures and the primary volume root where
        // messaging apps commonly save files. Missing folders are simply skipped.
        val commonAppFolders = listOf(
            // Standard Downloads
            downloadsDir,
            // WeChat common paths (WeiXin / WeChat naming)
            File(downloadsDir, "WeiXin"),
            File(downloadsDir, "WeChat"),
            File(picturesDir, "WeiXin"),
            File(picturesDir, "WeChat"),
            // Direct WeChat paths
            File(externalRoot, "tencent/MicroMsg/Download"),
            File(externalRoot, "Android/data/com.tencent.mm/MicroMsg/Download"),
            // WhatsApp common paths
            File(externalRoot, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Documents"),
            File(externalRoot, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images"),
            // Telegram common paths
            File(externalRoot, "Telegram"),
            File(externalRoot, "Pictures/Telegram")
        )

        for (folder in commonAppFolders) {
            if (folder.exists() && folder.isDirectory) {
                // Files are listed from every folder; subfolders only from the main Downloads dir
                val isStandardDownloads = folder.absolutePath == downloadsDir.absolutePath
                // Reads only direct children with no recursion. listFiles returns null on an I/O
                // error, and the safe calls then skip the folder.
                folder.listFiles()
                    ?.filter { file -> 
                        (file.isFile || (isStandardDownloads && file.isDirectory)) && !FileSafetyFilter.shouldHideFromListing(file)
                    }
                    ?.forEach { file ->
                        uniqueFiles[file.absolutePath] = file.toFileItem()
                    }
            }
        }

        // Return combined files sorted by newest first
        uniqueFiles.values.sortedByDescending { it.lastModified }
    }

    /**
     * A missing path or a regular file yields an empty list rather than an error.
     */
    override suspend fun getDirectoryContents(path: String): List<FileItem> = withContext(Dispatchers.IO) {
        val dir = File(path)
        if (!dir.exists() || !dir.isDirectory) return@withContext emptyList()

        // Directories are hidden only when their name starts with a dot. Files go through the
        // safety filter instead.
        dir.listFiles { file ->
            if (file.isDirectory) {
                !file.name.startsWith(".")
            } else {
                !FileSafetyFilter.shouldHideFromListing(file)
            }
        }
            ?.map { it.toFileItem() }
            ?.sortedWith(compareByDescending<FileItem> { it.isDirectory }.thenByDescending { it.lastModified })
            ?: emptyList()
    }

    /**
     * Searches only what getRecentDownloads returns, not all of storage, and re-runs its queries
     * and scans on every call. A blank query matches every name, and a null or ALL category
     * matches every category. For example, "PDF" matches "Report.pdf" because the comparison
     * ignores case.
     */
    override suspend fun searchFiles(query: String, category: FileCategory?): List<FileItem> = withContext(Dispatchers.IO) {
        val allRecent = getRecentDownloads()
        allRecent.filter { item ->
            // Name Match
            val nameMatches = query.isBlank() || item.name.contains(query, ignoreCase = true)
            
            // Category Match
            val categoryMatches = category == null || category == FileCategory.ALL || item.category == category
            
            nameMatches && categoryMatches
        }
    }

    /**
     * Not a suspend function, so it runs on the caller's thread. Every outcome the user should see
     * is reported as a toast through showToast.
     */
    override fun openFile(path: String) {
        try {
            val file = File(path)
            if (!file.exists()) {
                showToast(context, "File does not exist")
                return
            }

            // Lowercasing lets "SETUP.APK" take the same branches as "setup.apk".
            val extension = file.extension.lowercase()

            // 1. Permission check: APKs need the "Install unknown apps" permission
            if (extension == "apk") {
                // Without install permission, the method opens the settings screen and returns
                // without launching the APK, so the user has to open the file again after
                // granting.
                if (!context.packageManager.canRequestPackageInstalls()) {
                    showToast(context, "Please allow OmniFiles to install apps")
                    try {
                        // The package: URI opens this app's own entry in the unknown-sources
                        // settings. The fallback below opens the general list instead.
                        val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                            data = Uri.parse("package:${context.packageName}")
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(settingsIntent)
                        return
                    } catch (e: Exception) {
                        // Fallback to the settings screen without package data
                        try {
                            val generalSettingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivity(generalSettingsIntent)
                            return
                        } catch (e2: Exception) {
                            // If both settings launches fail, execution continues and the APK is
                            // still sent to the viewer intent.
                            e2.printStackTrace()
                        }
                    }
                }
            }

            // 2. Generate FileProvider URI
            val authority = "${context.packageName}.fileprovider"
            // getUriForFile throws IllegalArgumentException for files outside the provider's
            // configured paths. The final catch then reports it as "Could not open file".
            val fileUri = FileProvider.getUriForFile(context, authority, file)

            // 3. Find appropriate MIME Type
            val mimeType = when (extension) {
                "apk" -> "application/vnd.android.package-archive"
                "webloc", "links", "url" -> "text/plain"
                else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
            }

            // 4. Construct Intent
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // 5. Grant temporary read access to every activity that can handle the intent
            try {
                // Grants read access explicitly to each package that resolves the intent, on top
                // of the intent flag. A failure here is only logged and the launch still goes
                // ahead.
                val resInfoList = context.packageManager.queryIntentActivities(intent, 0)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo?.packageName
                    if (!packageName.isNullOrBlank()) {
                        context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 6. Launch
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Raised when no installed app handles the URI and MIME type.
            e.printStackTrace()
            showToast(context, "No app found to open this file")
        } catch (e: SecurityException) {
            e.printStackTrace()
            // Locals from the try block are out of scope here, so the extension is derived again
            // from the path.
            val file = File(path)
            val extension = file.extension.lowercase()
            if (extension == "apk") {
                // For APKs, the SecurityException path sends the user to the same unknown-sources
                // settings as the upfront check.
                showToast(context, "Please allow OmniFiles to install apps")
                try {
                    val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                        data = Uri.parse("package:${context.packageName}")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(settingsIntent)
                } catch (ex: Exception) {
                    // ignore
                }
            } else {
                showToast(context, "Permission denied to open file")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The message falls back from the localized text to the raw message, and can end in
            // "null" if both are absent.
            showToast(context, "Could not open file: ${e.localizedMessage ?: e.message}")
        }
    }

    /**
     * Posts to the main looper so the IO-dispatcher methods and other background callers can show
     * toasts safely.
     */
    private fun showToast(ctx: Context, message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fails silently: a missing file returns at once and any exception is only logged, with no
     * toast.
     */
    override fun shareFile(path: String) {
        try {
            val file = File(path)
            if (!file.exists()) return

            val authority = "${context.packageName}.fileprovider"
            val fileUri = FileProvider.getUriForFile(context, authority, file)

            val extension = file.extension.lowercase()
            // Uses the same MIME mapping as openFile, so a file is shared with the type it would
            // be opened with.
            val mimeType = when (extension) {
                "apk" -> "application/vnd.android.package-archive"
                "webloc", "links", "url" -> "text/plain"
                else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
            }

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, fileUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // NEW_TASK is set on the chooser because it is started from the provider's context
            // rather than from an activity.
            val chooser = Intent.createChooser(shareIntent, "Share via...").apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Missing paths and directories are dropped without notice. If none remain, nothing is
     * launched.
     */
    override fun shareMultipleFiles(paths: List<String>) {
        try {
            val uris = mutableListOf<android.net.Uri>()
            for (path in paths) {
                val file = File(path)
                if (file.exists() && !file.isDirectory) {
                    val fileUri = androidx.core.content.FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        file
                    )
                    uris.add(fileUri)
                }
            }
            if (uris.isEmpty()) return

            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                // The wildcard type covers mixed file kinds in one share.
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // The title includes the count of URIs actually attached, e.g. "Share 3 files via..."
            // when three of five paths were valid files.
            val chooser = Intent.createChooser(shareIntent, "Share ${uris.size} files via...").apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns how many sources were fully moved. The destination is created first if missing, and
     * skipped or failed items are simply not counted.
     */
    override suspend fun moveMultipleFiles(sourcePaths: List<String>, destinationDirectoryPath: String): Int = withContext(Dispatchers.IO) {
        val destDir = File(destinationDirectoryPath)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        
        // Canonical paths resolve ".." and symlinks so the containment checks compare real
        // locations. If resolution throws, the absolute path is used instead.
        val destCanonicalPath = try {
            destDir.canonicalFile
        } catch (e: Exception) {
            destDir.absoluteFile
        }

        var successCount = 0
        for (path in sourcePaths) {
            try {
                val source = File(path)
                if (!source.exists()) continue
                // Protected items are skipped, the same rule that deleteFile and renameFile apply.
                if (FileSafetyFilter.isProtectedFromDeletion(source)) continue

                val sourceCanonical = try {
                    source.canonicalFile
                } catch (e: Exception) {
                    source.absoluteFile
                }

                // Skip items already in the destination and folders moved into themselves or their children
                if (sourceCanonical.parentFile == destCanonicalPath) continue
                if (source.isDirectory) {
                    // Blocks moving a folder into itself or a descendant. The separator is
                    // appended so that source /a/b blocks /a/b/c, while a sibling like /a/bc is
                    // still allowed.
                    if (destCanonicalPath == sourceCanonical || destCanonicalPath.path.startsWith(sourceCanonical.path + File.separator)) {
                        continue
                    }
                }

                // Avoids overwriting on a name clash by adding a millisecond timestamp:
                // "photo.jpg" becomes "photo_<millis>.jpg", and "notes" becomes "notes_<millis>".
                var targetFile = File(destDir, source.name)
                if (targetFile.exists()) {
                    val baseName = source.nameWithoutExtension
                    val ext = source.extension
                    val extWithDot = if (ext.isNotEmpty()) ".$ext" else ""
                    targetFile = File(destDir, "${baseName}_${System.currentTimeMillis()}$extWithDot")
                }

                // renameTo can fail, for example across storage volumes, which leads to the
                // copy-then-delete fallback.
                val moved = source.renameTo(targetFile)
                if (moved) {
                    successCount++
                } else {
                    // Fallback to copy and delete
                    if (source.isDirectory) {
                        // The source is deleted only after copyRecursively reports success. If
                        // that deletion fails, both copies remain and the item is not counted.
                        val copied = source.copyRecursively(targetFile)
                        if (copied) {
                            val deleted = source.deleteRecursively()
                            if (deleted) {
                                successCount++
                            }
                        }
                    } else {
                        // The source is deleted only after the copy exists with the same length. A
                        // failed delete leaves both files in place and the item uncounted.
                        source.copyTo(targetFile)
                        if (targetFile.exists() && targetFile.length() == source.length()) {
                            val deleted = source.delete()
                            if (deleted) {
                                successCount++
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Per-item catch, so one failing path doesn't stop the rest of the batch.
                e.printStackTrace()
            }
        }
        successCount
    }

    /**
     * Returns false for a missing path, a protected item, or any exception. Directories are
     * removed with everything inside them.
     */
    override suspend fun deleteFile(path: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val file = File(path)
            if (!file.exists()) return@withContext false

            if (FileSafetyFilter.isProtectedFromDeletion(file)) {
                return@withContext false
            }

            val deleted = if (file.isDirectory) {
                file.deleteRecursively()
            } else {
                file.delete()
            }

            if (deleted && !file.isDirectory) {
                try {
                    val uri = android.provider.MediaStore.Files.getContentUri("external")
                    // Removes the MediaStore row whose _data column equals the deleted path, so
                    // the file doesn't come back in recent downloads. Failures here don't change
                    // the result.
                    context.contentResolver.delete(uri, "_data = ?", arrayOf(path))
                } catch (e: Exception) {
                    // Ignore media store operations
                }
            }
            deleted
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Renames within the same parent folder only and never overwrites an existing target. Every
     * refusal returns false rather than throwing.
     */
    override suspend fun renameFile(path: String, newName: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val sanitized = newName.trim()
            if (!isValidSingleEntryName(sanitized)) return@withContext false

            val source = File(path)
            if (!source.exists()) return@withContext false

            if (FileSafetyFilter.isProtectedFromDeletion(source)) {
                return@withContext false
            }

            // A path with no parent can't be renamed in place, so the method gives up.
            val parent = source.parentFile ?: return@withContext false

            val target = File(parent, sanitized)
            if (target.exists()) return@withContext false

            val renamed = source.renameTo(target)
            if (!renamed) return@withContext false

            try {
                // Scans both the old and the new path so MediaStore can drop the stale entry and
                // index the renamed one. Scan errors are ignored.
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(source.absolutePath, target.absolutePath),
                    null,
                    null
                )
            } catch (e: Exception) { }

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns false for an invalid name or an existing entry. Otherwise it returns the mkdirs
     * result, which also creates any missing parents of parentPath.
     */
    override suspend fun createFolder(parentPath: String, name: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val sanitized = name.trim()
            if (!isValidSingleEntryName(sanitized)) return@withContext false

            val newDir = File(parentPath, sanitized)
            if (!newDir.exists()) {
                newDir.mkdirs()
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Makes sure the name stays a single entry inside its parent. "..", "a/b" and "a\b" are all
     * rejected, as is any name containing a NUL character.
     */
    private fun isValidSingleEntryName(name: String): Boolean {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return false
        if (trimmed == "." || trimmed == "..") return false
        if (trimmed.contains('/')) return false
        if (trimmed.contains('\\')) return false
        if (trimmed.contains('\u0000')) return false
        return true
    }

    /**
     * A customName replaces only the display name on a copy and keeps every other field from
     * FileItem.fromFile. Here it is used for the labelled root shortcuts.
     */
    private fun File.toFileItem(customName: String? = null): FileItem =
        FileItem.fromFile(this).let { if (customName == null) it else it.copy(name = customName) }
}

/**
 * The Android factory for FileRepository.
 */
fun createPlatformFileRepository(): FileRepository = AndroidFileRepository()
