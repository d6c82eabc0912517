/*
 * Implements PlatformLauncher with Android intents and sends every launch through start, which
 * reports a failure as false instead of throwing.
 */
package com.galtavel.explorer.repository

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Launches apps, links and the usage-access screen through Android intents. Each intent carries
 * NEW_TASK because the context is not an Activity.
 */
class AndroidPlatformLauncher(private val context: Context) : PlatformLauncher {

    override fun launchApp(packageName: String): Boolean {
        // Returns false without trying when the package manager has no launch intent for the
        // package.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return false
        return start(intent)
    }

    override fun hasUsageAccess(): Boolean = AndroidRecentAppsProvider.hasUsageStatsPermission(context)

    override fun requestUsageAccess() {
        // The result of start is dropped here, so a failure leaves only a printed stack trace.
        start(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }

    override fun openUrl(url: String): Boolean = start(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    private fun start(intent: Intent): Boolean {
        return try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
