/*
 * Checks that QuickJumpRepository builds its items from the quickjump.links file and from recent
 * files in Downloads. It also checks that openItem routes each kind its own way: a file goes to
 * the callback, a URL starts a VIEW intent, and an app starts its launcher activity. Robolectric
 * records the started intents and stands in for the package manager, so no real app is opened.
 */
package com.galtavel.explorer.repository

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.platform.AndroidContextProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickJumpRepositoryTest {

    @Test
    fun itemsComeFromTheLinksFileAndRecentDownloadsAndOpenThroughTheirRoute() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AndroidContextProvider.context = app
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        // The file mixes a comment line, a "title | url" line and a markdown-style link whose
        // address has no scheme.
        File(downloads, "quickjump.links").writeText("# mine\nTeam Wiki | https://wiki.example.org\n[Docs](docs.example.com)\n")
        File(downloads, "invoice.pdf").writeText("pdf")

        val repository = createPlatformQuickJumpRepository(createPlatformFileRepository())
        // items is only filled after refresh, which reads both the links file and the folder.
        repository.refresh()
        val items = repository.items.value

        val urls = items.filterIsInstance<QuickJumpItem.Url>()
        assertEquals(listOf("https://wiki.example.org", "https://docs.example.com"), urls.map { it.url })
        assertEquals(listOf("Team Wiki", "Docs"), urls.map { it.title })
        val invoice = items.filterIsInstance<QuickJumpItem.File>().single { it.title == "invoice.pdf" }

        var opened: FileItem? = null
        // A file item goes to the callback with its FileItem, and no intent is started.
        repository.openItem(invoice) { opened = it }
        assertEquals(invoice.fileItem, opened)

        // For a URL the callback must not run; error() would fail the test if it did.
        repository.openItem(urls.first()) { error("not a file") }
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://wiki.example.org"), view.data)

        val component = ComponentName("org.example.camera", "org.example.camera.Main")
        // Registering a launcher activity for the package lets the repository find and start it by
        // package name.
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        repository.openItem(QuickJumpItem.App(id = "cam", title = "Camera", timestamp = 0L, packageName = "org.example.camera")) {
            error("not a file")
        }
        assertEquals("org.example.camera", shadowOf(app).nextStartedActivity.component?.packageName)
        // openUrl reports true once it has started the VIEW intent.
        assertTrue(repository.launcher.openUrl("https://example.net"))

        // A links file holding only comments is the user's and is kept as it is.
        File(downloads, "quickjump.links").writeText("# mine\n")
        repository.refresh()
        // The comment-only file is left exactly as it was after the refresh.
        assertEquals("# mine\n", File(downloads, "quickjump.links").readText())
    }
}
