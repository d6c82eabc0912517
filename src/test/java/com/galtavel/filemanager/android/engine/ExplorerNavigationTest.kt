/*
 * Exercises Explorer, the navigation state behind the main screen, together with FileSorter,
 * ExplorerPreference and ExplorerDatabase. The history test traces one sequence of goTo, back,
 * next and parent moves, and checks where each one leaves the current folder and the saved list
 * position. The sort test reuses one listing under the four sort codes. The preference test checks
 * that the setters write the same string or boolean values the preference screen writes, and that
 * the getters read them back. The start-up folder is put into the singleton ExplorerPreference
 * before Explorer is built.
 */
package com.galtavel.filemanager.android.engine

import android.content.Context
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.galtavel.filemanager.R
import com.galtavel.filemanager.android.engine.database.ExplorerDatabase
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry
import com.galtavel.filemanager.android.engine.filesystem.FileEntry
import com.galtavel.filemanager.android.engine.sorter.FileSorter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExplorerNavigationTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun historyMovesBackAndNextAndParentCutsTheForwardHistory() {
        val a = tmp.newFolder("a")
        val b = File(a, "b").apply { mkdir() }
        ExplorerPreference.getInstance().setStartUpDirPath(a.path)
        val explorer = Explorer(context)
        assertTrue(explorer.goToStartUp())
        // This position belongs to a and is expected back when history returns to a, while a newly
        // opened folder starts at 0.
        explorer.setCurrentPosition(4)
        explorer.goTo(FileEntry(b.path))
        // Opening the same folder twice adds only one history step: a single moveHistoryBack
        // reaches a, and a second one fails.
        explorer.goTo(FileEntry(b.path))
        assertEquals(0, explorer.getCurrentPosition())

        assertTrue(explorer.moveHistoryBack())
        assertEquals(a.path, explorer.currentFile.path)
        assertEquals(4, explorer.getCurrentPosition())
        assertFalse(explorer.moveHistoryBack())
        assertTrue(explorer.moveHistoryNext())
        assertEquals(b.path, explorer.currentFile.path)
        assertFalse(explorer.moveHistoryNext())

        // A parent move is recorded as a new step, so back from here returns to b; from b, a
        // second parent move drops the step ahead, so next then fails.
        assertTrue(explorer.backToParent())
        assertEquals(a.path, explorer.currentFile.path)
        assertTrue(explorer.moveHistoryBack())
        assertEquals(b.path, explorer.currentFile.path)
        assertTrue(explorer.backToParent())
        assertFalse(explorer.moveHistoryNext())

        explorer.goTo(FileEntry("/"))
        // The root has no parent, so the move is refused.
        assertFalse(explorer.backToParent())
    }

    @Test
    fun eachSortOrderPutsFoldersFirst() {
        val dir = tmp.newFolder("sort")
        File(dir, "z").mkdir()
        File(dir, "b.txt").apply { writeText("ccc"); setLastModified(1_000_000_000L) }
        File(dir, "a.log").apply { writeText("b"); setLastModified(3_000_000_000L) }
        File(dir, "c.dat").apply { writeText("aa"); setLastModified(2_000_000_000L) }
        val files = FileEntry(dir.path).getChilds(false)
        // Sorts the same list in place each time; no two files share a name, size, extension or
        // date, so the previous order never decides a tie.
        fun order(type: Int) = files.also { FileSorter.sort(it, type) }.map(ExplorerEntry::getName)
        // 101 sorts by name, 102 by size (1, 2, 3 bytes: a.log, c.dat, b.txt), 103 by extension
        // (dat, log, txt) and 104 by modification time (b.txt oldest, a.log newest); the folder z
        // leads each order.
        assertEquals(listOf("z", "a.log", "b.txt", "c.dat"), order(101))
        assertEquals(listOf("z", "a.log", "c.dat", "b.txt"), order(102))
        assertEquals(listOf("z", "c.dat", "a.log", "b.txt"), order(103))
        assertEquals(listOf("z", "b.txt", "c.dat", "a.log"), order(104))
    }

    @Test
    fun preferencesAreStoredUnderTheirKeysAsThePreferenceScreenStoresThem() {
        val pref = ExplorerPreference.getInstance()
        val stored = PreferenceManager.getDefaultSharedPreferences(context)
        fun key(id: Int) = context.getString(id)
        // These are fresh defaults, since Robolectric gives each test a new application with empty
        // shared preferences.
        assertEquals(101, pref.sortType)
        assertEquals(201, pref.viewStyle)
        assertTrue(pref.isFirstRun)

        pref.setSortType(103)
        pref.setViewStyle(204)
        pref.setLockLeft(true)
        pref.setFirstRun(false)
        pref.activeNativeMode(true)
        // Numeric settings are stored as strings, the form a ListPreference keeps, so 103 is
        // stored as "103".
        assertEquals("103", stored.getString(key(R.string.pref_key_set_sort), null))
        assertEquals("204", stored.getString(key(R.string.pref_key_view_style), null))
        assertTrue(stored.getBoolean(key(R.string.pref_key_lock_left), false))
        assertFalse(stored.getBoolean(key(R.string.pref_key_first_run), true))
        assertTrue(pref.isNativeMode)

        // Written as strings, as the preference screen would write them, and parsed back to
        // numbers by the getters.
        stored.edit().putString(key(R.string.pref_key_back_key_action), "303")
            .putString(key(R.string.pref_key_zip_folder), "/zips")
            .putBoolean(key(R.string.pref_key_show_hidden), true).commit()
        assertEquals(303, pref.backKeyAction)
        assertEquals("/zips", pref.zipDirPath)
        assertTrue(pref.showHidden)
        assertEquals("Go to parent folder", ExplorerPreference.getBackKeyActionTitle(303).toString())
        assertEquals("By type", ExplorerPreference.getSortTitle(103).toString())
    }

    @Test
    fun applicationStartOpensTheBookmarkDatabase() {
        val db = ExplorerDatabase.getInstance()
        // Bookmarking the same path twice keeps one bookmark; no open call comes first, so the
        // database must already be open once the application has started.
        db.SetBookmark(FileEntry(tmp.root.path))
        db.SetBookmark(FileEntry(tmp.root.path))
        assertEquals(listOf(tmp.root.path), db.bookmarks.map(ExplorerEntry::getPath))
    }
}
