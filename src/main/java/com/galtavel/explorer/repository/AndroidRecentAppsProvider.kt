/*
 * Builds quick-jump entries for recently used, launchable apps from the last seven days of usage
 * stats, off the main thread. getItems first checks the usage-access app op through the
 * companion's hasUsageStatsPermission, then queries daily usage buckets and keeps each package's
 * latest use time. It turns the newest 30 packages into App items with a label and a 96-pixel
 * icon. Icons are kept in a per-instance map across calls. A missing service, a failed query or a
 * bad package gives an empty list or skips that package rather than throwing.
 */
package com.galtavel.explorer.repository

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Process
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.model.QuickJumpType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Recently used apps, most recently used first. Requires the Usage Access special
 * permission, so [hasUsageStatsPermission] should be checked before relying on this;
 * without it this provider just returns an empty list rather than crashing.
 */
class AndroidRecentAppsProvider(
    private val context: Context
) : QuickJumpProvider {
    
    override val type = QuickJumpType.APPS
    
    /**
     * Keyed by package name. getOrPut treats a stored null as absent, so a package whose icon
     * failed to load is tried again on the next call.
     */
    private val iconCache = mutableMapOf<String, ImageBitmap?>()

    override suspend fun getItems(): List<QuickJumpItem> = withContext(Dispatchers.IO) {
        if (!hasUsageStatsPermission(context)) return@withContext emptyList()
        
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager 
            ?: return@withContext emptyList()
            
        val packageManager = context.packageManager
        val now = System.currentTimeMillis()
        // 1000 * 60 * 60 * 24 * 7 is 604,800,000 ms, which still fits in Int before it is
        // subtracted from the Long now.
        val sevenDaysAgo = now - 1000 * 60 * 60 * 24 * 7
        
        val usageStatsList = try {
            // Daily buckets can list one package several times, once per day, so the entries are
            // merged per package below.
            usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                sevenDaysAgo,
                now
            )
        } catch (_: Exception) {
            emptyList()
        }
        
        // The platform call can return null as well as an empty list, and both end with no items.
        if (usageStatsList.isNullOrEmpty()) return@withContext emptyList()
        
        // Example: buckets for one package with lastTimeUsed 100 and 250 become the single pair
        // (package, 250). Zero times and this app's own package are dropped, and the cap of 30
        // applies before the launch-intent check, so fewer than 30 items can come out.
        val recentApps = usageStatsList
            .asSequence()
            .filter { it.lastTimeUsed > 0 && it.packageName != context.packageName }
            .groupBy { it.packageName }
            .mapValues { (_, stats) -> stats.maxOf { it.lastTimeUsed } }
            .toList()
            .sortedByDescending { it.second }
            .take(30)
            
        recentApps.mapNotNull { (packageName, lastUsed) ->
            if (packageManager.getLaunchIntentForPackage(packageName) == null) return@mapNotNull null
            
            val appInfo = try {
                // API 33 and later take ApplicationInfoFlags, and older versions take plain int
                // flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getApplicationInfo(packageName, 0)
                }
            } catch (_: Exception) {
                // For example, a package uninstalled since it was used makes this lookup throw,
                // and the package is skipped.
                return@mapNotNull null
            }
            
            val appName = try {
                packageManager.getApplicationLabel(appInfo).toString()
            } catch (_: Exception) {
                // The package name is used as the title when the label can't be loaded.
                packageName
            }
            
            val cachedIcon = iconCache.getOrPut(packageName) {
                try {
                    packageManager.getApplicationIcon(appInfo).toImageBitmap()
                } catch (_: Exception) {
                    null
                }
            }
            
            QuickJumpItem.App(
                id = packageName,
                title = appName,
                subtitle = "App",
                timestamp = lastUsed,
                packageName = packageName,
                icon = cachedIcon
            )
        }
    }

    /**
     * Draws any drawable into a fixed 96×96 ARGB_8888 bitmap. setBounds stretches it to fill that
     * size whatever its intrinsic size, and this changes the drawable's own bounds.
     */
    private fun Drawable.toImageBitmap(): ImageBitmap {
        val width = 96
        val height = 96
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, width, height)
        draw(canvas)
        return bitmap.asImageBitmap()
    }

    companion object {
        /**
         * Usage access is an app op granted in system settings, not a runtime permission. Only
         * MODE_ALLOWED counts as granted, so MODE_DEFAULT or an unavailable service returns false.
         */
        fun hasUsageStatsPermission(context: Context): Boolean {
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager 
                ?: return false
            
            val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appOpsManager.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(),
                    context.packageName
                )
            } else {
                @Suppress("DEPRECATION")
                appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(),
                    context.packageName
                )
            }
            
            return mode == AppOpsManager.MODE_ALLOWED
        }
    }
}
