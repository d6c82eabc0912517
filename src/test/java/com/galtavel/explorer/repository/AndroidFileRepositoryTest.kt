/*
 * Runs the platform FileRepository against Robolectric's shared storage, in a "work" folder under
 * Documents. Timestamps are set by hand so the expected order is fixed. The tests cover sorting
 * and hiding in listings, and the refusals that rename, create, delete and move apply to taken
 * names, bad names and protected items.
 */
package com.galtavel.explorer.repository

import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.galtavel.explorer.platform.AndroidContextProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidFileRepositoryTest {
    private lateinit var repository: FileRepository
    private lateinit var root: File

    @Before
    fun setUp() {
        // The context must be set before createPlatformFileRepository, which builds the repository
        // for this platform.
        AndroidContextProvider.context = ApplicationProvider.getApplicationContext()
        repository = createPlatformFileRepository()
        root = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "work")
        root.mkdirs()
    }

    /**
     * setLastModified runs after writeText; writing first would overwrite the chosen timestamp.
     */
    private fun file(name: String, modified: Long, text: String = name) =
        File(root, name).apply { writeText(text); setLastModified(modified) }

    private fun folder(name: String, modified: Long) =
        File(root, name).apply { mkdirs(); setLastModified(modified) }

    @Test
    fun browsingListsFoldersFirstNewestFirstAndHidesDotFoldersAndInternalFiles() = runBlocking {
        file("old.txt", 1_000_000L)
        file("new.pdf", 9_000_000L)
        file("setup.exe", 9_500_000L)
        folder("Older", 2_000_000L)
        folder("Newer", 3_000_000L)
        folder(".thumbnails", 8_000_000L)

        val names = repository.getDirectoryContents(root.absolutePath).map { it.name }

        // Folders come first, newest first (Newer at 3,000,000 before Older at 2,000,000), then
        // files the same way (new.pdf at 9,000,000 before old.txt at 1,000,000). setup.exe is left
        // out even though it is the newest, and so is .thumbnails.
        assertEquals(listOf("Newer", "Older", "new.pdf", "old.txt"), names)
    }

    @Test
    fun renameAndCreateFolderRefuseAnExistingNameAndAProtectedItem() = runBlocking {
        val a = file("a.txt", 1_000L)
        file("b.txt", 1_000L)
        val config = file("app.ini", 1_000L)

        assertTrue(repository.renameFile(a.absolutePath, "c.txt"))
        assertTrue(File(root, "c.txt").exists() && !a.exists())
        // Renaming onto the existing b.txt returns false instead of replacing it.
        assertFalse(repository.renameFile(File(root, "c.txt").absolutePath, "b.txt"))
        // app.ini counts as protected, so it cannot be renamed and stays where it is.
        assertFalse(repository.renameFile(config.absolutePath, "app2.ini"))
        assertTrue(config.exists())

        assertTrue(repository.createFolder(root.absolutePath, "Projects"))
        assertTrue(File(root, "Projects").isDirectory)
        assertFalse(repository.createFolder(root.absolutePath, "Projects"))
        // A name holding a slash is refused rather than creating a nested path.
        assertFalse(repository.createFolder(root.absolutePath, "a/b"))
    }

    @Test
    fun deleteAndMoveSkipProtectedItems() = runBlocking {
        val doc = file("doc.txt", 1_000L)
        val photo = file("photo.jpg", 1_000L)
        val system = folder("system", 1_000L)
        val db = file("cache.db", 1_000L)

        assertTrue(repository.deleteFile(doc.absolutePath))
        assertFalse(doc.exists())
        // cache.db and the folder named system are both protected, so delete returns false and
        // leaves them on disk.
        assertFalse(repository.deleteFile(db.absolutePath))
        assertFalse(repository.deleteFile(system.absolutePath))
        assertTrue(db.exists() && system.exists())

        val dest = File(root, "Moved")
        // The destination folder does not exist yet; the move still succeeds for photo.jpg.
        val moved = repository.moveMultipleFiles(listOf(photo.absolutePath, db.absolutePath), dest.absolutePath)

        // The return value counts only files actually moved: two asked for, one moved, because
        // cache.db is skipped.
        assertEquals(1, moved)
        assertTrue(File(dest, "photo.jpg").exists() && !photo.exists())
        assertTrue(db.exists())
    }
}
