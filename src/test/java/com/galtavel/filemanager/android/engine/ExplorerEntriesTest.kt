package com.galtavel.filemanager.android.engine

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntryFactory
import com.galtavel.filemanager.android.engine.filesystem.ExplorerGZipEntry
import com.galtavel.filemanager.android.engine.filesystem.ExplorerZipEntry
import com.galtavel.filemanager.android.engine.filesystem.FileEntry
import com.galtavel.filemanager.android.engine.filesystem.LinuxFileEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ExplorerEntriesTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Writes two entries in this order, one inside a docs folder; the tests below rely on that
     * order and on the texts "hello" and "inner".
     */
    private fun zip(): File = tmp.newFile("box.zip").also { file ->
        ZipOutputStream(file.outputStream()).use { out ->
            for ((name, text) in listOf("readme.txt" to "hello", "docs/note.txt" to "inner")) {
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
    }

    @Test
    fun zipIsBrowsedAsItsEntriesAndOneIsRead() {
        val archive = FileEntry(zip().path)
        assertTrue(archive.isCompressed)
        assertTrue(archive.canBrowse())
        assertEquals(ExplorerEntry.FileType.COMPRESS, archive.type)
        val children = archive.getChilds(false)
        assertEquals(listOf("readme.txt", "docs/note.txt"), children.map(ExplorerEntry::getName))
        assertEquals("inner", children[1].inputStream.bufferedReader().readText())
        // Child paths join the archive path and the entry name with a colon, the same form the
        // factory parses back below.
        assertEquals(archive.path + ":docs/note.txt", children[1].path)
    }

    @Test
    fun factoryMakesPlainZipAndGzipEntriesFromTheirPaths() {
        val dir = tmp.newFolder("plain")
        val plain = ExplorerEntryFactory.createFile("file://" + dir.path)
        assertTrue(plain is FileEntry)
        assertTrue(plain.isDirectory)
        assertEquals(dir.path, plain.path)

        val zip = zip()
        val entry = ExplorerEntryFactory.createFile(zip.path + ":readme.txt")
        assertTrue(entry is ExplorerZipEntry)
        assertEquals(ExplorerEntry.FileType.TEXT, entry.type)
        assertEquals("hello", entry.inputStream.bufferedReader().readText())

        val gz = File(tmp.root, "log.txt.gz")
        GZIPOutputStream(gz.outputStream()).use { it.write("zipped".toByteArray()) }
        val gzEntry = ExplorerEntryFactory.createFile(gz.path + ":log.txt")
        assertTrue(gzEntry is ExplorerGZipEntry)
        // The single entry is named after the archive minus its .gz suffix, and listing the
        // archive yields exactly this entry's path.
        assertEquals("log.txt", gzEntry.name)
        assertEquals("zipped", gzEntry.inputStream.bufferedReader().readText())
        assertEquals(listOf(gzEntry.path), FileEntry(gz.path).getChilds(false).map(ExplorerEntry::getPath))
        assertFalse(FileEntry(gz.path).isDirectory)
    }

    @Test
    fun lsLinesOfTheNativeModeAreParsedIncludingLinksWithSpaces() {
        // Fields are permissions, owner, group, size, date and time, then a name that may hold
        // spaces; -rw-r--r-- reads as rw-=6, r--=4, r--=4, hence 644.
        val file = LinuxFileEntry("/sdcard", "-rw-r--r-- root sdcard_rw 1234 2020-01-05 12:30 my notes.txt")
        assertEquals("my notes.txt", file.name)
        assertEquals(1234L, file.size)
        assertEquals("sdcard_rw", file.group)
        assertEquals("2020-01-05 12:30", file.lastModifiedTime)
        assertEquals("644", file.permissionHex)
        // A link line has no size column, and the name ends at " -> ", the rest, spaces included,
        // being the target.
        val link = LinuxFileEntry("/", "lrwxrwxrwx root root 2020-01-05 12:30 my link -> /system/some dir")
        assertTrue(link.isLink)
        assertEquals("my link", link.name)
        assertEquals("/system/some dir", link.srcLink.path)
    }
}
