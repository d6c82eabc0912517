/*
 * Explains to the user why a folder can't be opened, with optional settings access.
 */
package com.galtavel.explorer.repository

data class FolderAccessIssue(
    val path: String,
    val title: String,
    val guidance: String,
    val canOpenPrivacySettings: Boolean = false
)
