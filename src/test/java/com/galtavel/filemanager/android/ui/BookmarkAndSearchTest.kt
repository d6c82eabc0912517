/*
 * Drives the bookmark and search screens through Robolectric the way a user would, and checks that
 * each hands a path back to the main screen. The main activity starts each screen for a result
 * under a request code, 201 for bookmarks and 202 for search. The test builds that screen from the
 * started intent and clicks a row. It then passes the result intent back with callOnActivityResult
 * and idles the looper so the main list reloads. longPress and search are local helpers; makeTree,
 * launch and the activity helpers are shared with the other screen tests.
 */
package com.galtavel.filemanager.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import com.galtavel.filemanager.R
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry
import com.galtavel.filemanager.android.engine.filesystem.FileEntry
import com.galtavel.filemanager.android.ui.activity.BookmarkActivity
import com.galtavel.filemanager.android.ui.activity.SearchActivity
import com.galtavel.filemanager.android.ui.adapter.SearchAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Bookmarks and search, each handing a path back to the main screen. */
@RunWith(RobolectricTestRunner::class)
class BookmarkAndSearchTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun aBookmarkedFolderOpensFromTheBookmarksAndIsDeleted() {
        val home = makeTree(tmp.root)
        val activity = launch(home)
        // Bookmarks docs, the only folder in the tree, so the bookmark list should hold exactly
        // one row.
        activity.contextAction("docs", R.id.action_bookmark)
        activity.press(R.id.btn_bookmark)
        val intent = activity.startedForResult(BookmarkActivity::class.java, 201)
        val bookmarks = Robolectric.buildActivity(BookmarkActivity::class.java, intent).setup().get()
        val list = bookmarks.requireViewById<ListView>(R.id.list_bookmark)
        assertEquals(1, list.adapter.count)
        list.performItemClick(null, 0, 0)
        // The result set by the bookmark screen on the click is passed back by hand; after it, the
        // main list shows the contents of docs.
        shadowOf(activity).callOnActivityResult(201, Activity.RESULT_OK, shadowOf(bookmarks).resultIntent)
        idle()
        assertEquals(listOf("note.txt"), activity.names())

        val again = Robolectric.buildActivity(BookmarkActivity::class.java, intent).setup().get()
        val list2 = again.requireViewById<ListView>(R.id.list_bookmark)
        // A long press, unlike a click, must not finish the screen with a result; instead it opens
        // a dialog whose second row removes the bookmark.
        longPress(list2.getChildAt(0))
        assertFalse(again.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 0)
        idle()
        assertEquals(0, list2.adapter.count)
        // A freshly built screen also lists no bookmarks, so the removal is stored and not only
        // dropped from the adapter.
        assertEquals(0, Robolectric.buildActivity(BookmarkActivity::class.java, intent).setup().get()
            .requireViewById<ListView>(R.id.list_bookmark).adapter.count)
    }

    @Test
    fun searchFindsByNameAndByRegex() {
        val home = makeTree(tmp.root)
        val activity = launch(home)
        activity.option(R.id.option_search)
        val intent = activity.startedForResult(SearchActivity::class.java, 202)
        // Plain search by part of a name: only docs/note.txt contains "ote".
        assertEquals(listOf(File(home, "docs/note.txt").path), search(intent, "ote", regex = false))
        // Matches b.txt, note.txt and photo.png but neither the folder docs nor pack.zip; the
        // search reaches into docs because the subfolder box is checked.
        val hits = search(intent, "[a-z]+\\.(txt|png)", regex = true)
        assertEquals(setOf("b.txt", "note.txt", "photo.png"), hits.map { File(it).name }.toSet())
    }

    @Test
    fun aNewSearchDropsTheMatchesOfTheOneItReplaces() {
        val home = makeTree(tmp.root)
        val intent = Intent().putExtra("rootDirectory", home.path)
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val adapter = search.requireViewById<ListView>(R.id.list_search_result).adapter as SearchAdapter
        // The second search starts right after the first, without waiting, and only the replacing
        // search's match may remain.
        for (key in listOf("ote", "photo"))
            adapter.search(FileEntry(home.path), key, false, true, false, false, false)
        // The toast is taken as the sign that searching has ended.
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals(listOf("photo.png"), (0 until adapter.count).map { adapter.getFile(it).name })
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    private fun longPress(row: View) {
        val list = row.parent as View
        // Aims at the middle of the row in the list's own coordinates, the frame in which the
        // row's top is measured.
        val (x, y) = row.width / 2f to row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Idles past twice the long-press timeout, so the pending long-press check fires while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()))
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Searches home and its subfolders; returns the paths found, the first one being handed back. */
    private fun search(intent: Intent, key: String, regex: Boolean): List<String> {
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        search.requireViewById<EditText>(R.id.edit_search_input).setText(key)
        search.requireViewById<CheckBox>(R.id.check_search_subdirectory).isChecked = true
        search.requireViewById<CheckBox>(R.id.check_search_regex).isChecked = regex
        search.press(R.id.btn_search)
        // An enabled input field is taken as the end of the search; found[0] below needs at least
        // one match.
        waitFor { search.requireViewById<EditText>(R.id.edit_search_input).isEnabled }
        val list = search.requireViewById<ListView>(R.id.list_search_result)
        val found = (0 until list.adapter.count).map { (list.adapter.getItem(it) as ExplorerEntry).path }
        list.performItemClick(null, 0, 0)
        // Clicking the first match sets the result, whose BOOKMARK_PATH extra carries that match's
        // path.
        assertEquals(found[0], shadowOf(search).resultIntent.getStringExtra(SearchActivity.BOOKMARK_PATH))
        return found
    }
}
