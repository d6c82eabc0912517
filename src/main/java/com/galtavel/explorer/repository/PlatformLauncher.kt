/*
 * Declares platform actions: launching apps, checking or requesting usage access, and opening
 * URLs.
 */
package com.galtavel.explorer.repository

interface PlatformLauncher {
    fun launchApp(packageName: String): Boolean
    fun hasUsageAccess(): Boolean
    fun requestUsageAccess()
    fun openUrl(url: String): Boolean
}
