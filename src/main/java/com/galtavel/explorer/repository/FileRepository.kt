package com.galtavel.explorer.repository

import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.model.FileItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface FileRepository {
    suspend fun getDirectoryContents(path: String): List<FileItem>
    suspend fun getRecentDownloads(): List<FileItem>
    suspend fun searchFiles(query: String, category: FileCategory? = null): List<FileItem>
    suspend fun renameFile(path: String, newName: String): Boolean
    suspend fun deleteFile(path: String): Boolean
    suspend fun createFolder(parentPath: String, name: String): Boolean
    suspend fun moveMultipleFiles(sourcePaths: List<String>, destinationDirectoryPath: String): Int
    fun openFile(path: String)
    fun shareFile(path: String)
    fun shareMultipleFiles(paths: List<String>)
    fun getRootDirectories(): List<FileItem>
    fun getDefaultDownloadPath(): String
    /**
     * These defaults report no access issue and no settings screen. Repositories that can detect
     * blocked folders override them.
     */
    fun getDirectoryAccessIssue(path: String): FolderAccessIssue? = null
    fun openFolderPrivacySettings(): Boolean = false
    /** A folder's listing for the browser, as a failure when the listing throws. */
    suspend fun getFilesInFolder(path: String): Result<List<FileItem>> = runCatching { getDirectoryContents(path) }
    /** What to tell the user about a folder whose listing failed with error. */
    fun describeFolderAccessIssue(path: String, error: Throwable): FolderAccessIssue =
        getDirectoryAccessIssue(path) ?: FolderAccessIssue(path, "Can't open this folder", error.message ?: error.toString())
    /**
     * By default this is the shared flow, whose value is always null.
     */
    val downloadsAccessIssue: StateFlow<FolderAccessIssue?>
        get() = EmptyAccessIssueFlow
}

/** Constant flow shared by repositories that never report a downloads access issue. */
internal val EmptyAccessIssueFlow: StateFlow<FolderAccessIssue?> = MutableStateFlow<FolderAccessIssue?>(null)
