package com.galtavel.explorer.model

import java.io.File

object FileSafetyFilter {
    // Comprehensive list of executable extensions to block or hide
    private val EXECUTABLE_EXTENSIONS = setOf(
        // Windows
        "exe", "dll", "sys", "drv", "com", "bat", "cmd", "vbs", "ps1", "msi",
        // Unix/Linux/macOS
        "bin", "dylib", "so",
        // Android
        "dex", "odex", "vdex",
        // Java
        "class",
        // Shell scripts
        "sh"
    )

    // Extensions for configuration files and internal databases that should not be deleted
    private val CONFIG_AND_INTERNAL_EXTENSIONS = setOf(
        "ini", "inf", "cfg", "config", "conf", "plist", "prop", "properties",
        "db", "db-shm", "db-wal", "sqlite", "sqlite3", "realm",
        "lock", "log", "dat", "cache", "tmp", "bak", "swp"
    )

    // Files considered system/internal files that should be hidden from standard listing
    private val SYSTEM_FILE_NAMES = setOf(
        ".ds_store",
        ".localized",
        "thumbs.db",
        "desktop.ini",
        ".nomedia",
        ".git",
        ".gitignore",
        ".gradle",
        "node_modules"
    )

    // Paths/Directory names that are sensitive and should be blocked from deletion
    private val PROTECTED_DIRECTORY_NAMES = setOf(
        "windows",
        "program files",
        "program files (x86)",
        "programdata",
        "system32",
        "syswow64",
        "system",
        "library",
        "usr",
        "bin",
        "sbin",
        "var",
        "etc",
        "dev",
        "proc",
        "android",
        "data",
        "obb"
    )

    /**
     * Matching ignores case; pass the extension without its dot, as File.extension returns it.
     */
    fun isExecutable(extension: String): Boolean {
        return extension.lowercase() in EXECUTABLE_EXTENSIONS
    }

    fun isConfigFileOrInternal(extension: String): Boolean {
        return extension.lowercase() in CONFIG_AND_INTERNAL_EXTENSIONS
    }

    /**
     * Dot files and names in SYSTEM_FILE_NAMES are hidden whatever their extension; otherwise the
     * extension decides, so "Notes.DB" is hidden as "db".
     */
    fun shouldHideFromListing(file: File): Boolean {
        val fileName = file.name.lowercase()
        // Always hide dot files and known system files
        if (fileName.startsWith(".") || fileName in SYSTEM_FILE_NAMES) {
            return true
        }
        
        // Hide executable files completely
        val ext = file.extension.lowercase()
        if (isExecutable(ext)) {
            return true
        }
        
        // Hide configuration/internal database files
        if (isConfigFileOrInternal(ext)) {
            return true
        }

        return false
    }

    fun isProtectedFromDeletion(file: File): Boolean {
        // A path that does not exist reports as protected, so no deletion is attempted on it.
        if (!file.exists()) return true
        
        val fileName = file.name.lowercase()
        // Backslashes become slashes so Windows paths meet the same fragments and drive pattern:
        // "C:\Windows" becomes "c:/windows", and "c:" or "c:/" counts as a root.
        val absolutePath = file.absolutePath.lowercase().replace('\\', '/')
        
        // Block root directories
        if (file.parent == null || absolutePath == "/" || absolutePath.matches(Regex("^[a-z]:/?$"))) {
            return true
        }
        
        // Block standard protected directories by name
        if (fileName in PROTECTED_DIRECTORY_NAMES) {
            // The protected folder itself matches here by name, while the fragments below need a
            // slash on each side and so only catch what lies inside it, such as
            // "/x/windows/a.txt".
            return true
        }

        // Check if path contains protected path fragments (e.g. /windows/, /android/data/, etc.)
        if (absolutePath.contains("/windows/") ||
            absolutePath.contains("/system32/") ||
            absolutePath.contains("/program files/") ||
            absolutePath.contains("/library/") ||
            absolutePath.contains("/system/") ||
            absolutePath.contains("/usr/") ||
            absolutePath.contains("/android/data/") ||
            absolutePath.contains("/android/obb/")) {
            return true
        }
        
        // Block deletion of executables, system configuration files and internal databases
        val ext = file.extension.lowercase()
        // Uses the same lists as listing, but a dot file is only blocked when its name is in
        // SYSTEM_FILE_NAMES.
        if (isExecutable(ext) || isConfigFileOrInternal(ext) || fileName in SYSTEM_FILE_NAMES) {
            return true
        }

        return false
    }
}
