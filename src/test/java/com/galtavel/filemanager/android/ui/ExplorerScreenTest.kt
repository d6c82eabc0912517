/*
 * Tests the main screen of ExplorerFragmentActivity on the shared tree. It covers the first
 * listing, navigation with previous, next and home, and creating files and folders from the
 * options menu. It also covers multi-select copy, filtering and sorting in the retained fragment's
 * adapter, the sort preference and browsing into a zip. Listings are read through names(), and
 * state is read from retainer(), the ExplorerRetainFragment. Screens started for a result are
 * built from their intent, and their result is passed back by hand.
 */
package com.galtavel.filemanager.android.ui

import android.app.Activity
import android.preference.ListPreference
import android.widget.TextView
import com.galtavel.filemanager.R
import com.galtavel.filemanager.android.ui.activity.ExplorerFragmentActivity
import com.galtavel.filemanager.android.ui.activity.PrefActivity
import com.galtavel.filemanager.android.ui.fragment.ExplorerRetainFragment.ExplorerMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The main screen: listing, navigation, options menu, multi-select, sort preference, archives. */
@RunWith(RobolectricTestRunner::class)
class ExplorerScreenTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun mainScreenListsTheStartFolderAndShowsTheHouseAd() {
        val activity = launch(makeTree(tmp.root))
        // The default sort is by name, with the folder docs ahead of the files.
        assertEquals(listOf("docs", "b.txt", "pack.zip", "photo.png"), activity.names())
        val row = activity.explorerList().getChildAt(0).requireViewById<TextView>(R.id.list_item_file_name)
        assertEquals("docs", row.text)
        val adName = activity.requireViewById<TextView>(R.id.local_ad_app_name).text.toString()
        // The ad's app name is picked from a string array, so any member of that array passes.
        assertTrue(adName in activity.resources.getStringArray(R.array.local_ad_app_names))
    }

    @Test
    fun foldersOpenAndPreviousNextAndHomeMoveThroughThem() {
        val activity = launch(makeTree(tmp.root))
        activity.click("docs")
        assertEquals(listOf("note.txt"), activity.names())
        activity.press(R.id.btn_previous)
        // Back in home, b.txt is second, after docs.
        assertEquals("b.txt", activity.names()[1])
        activity.press(R.id.btn_next)
        assertEquals(listOf("note.txt"), activity.names())
        activity.press(R.id.btn_home)
        assertEquals(4, activity.names().size)
    }

    @Test
    fun optionsMenuCreatesFileAndFolderAndRefusesAnEmptyName() {
        val home = makeTree(tmp.root)
        val activity = launch(home)
        activity.option(R.id.option_create_file)
        // A blank name is refused with a message, and the input dialog stays open for another try.
        val input = enter("  ")
        assertEquals(activity.getString(R.string.msg_empty_file_name),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertTrue(input.isShowing)
        enter("new.txt")
        assertTrue(File(home, "new.txt").isFile)
        activity.option(R.id.option_create_directory)
        enter("made")
        assertTrue(File(home, "made").isDirectory)
        assertTrue(activity.names().containsAll(listOf("new.txt", "made")))
    }

    @Test
    fun multiSelectCopiesTheChosenFiles() {
        val home = makeTree(tmp.root)
        val activity = launch(home)
        activity.option(R.id.option_multi_choice)
        activity.click("b.txt")
        activity.click("photo.png")
        activity.press(R.id.btn_multi_copy)
        // Copying a selection switches the screen to pasting mode until the paste is done.
        assertEquals(ExplorerMode.PASTING, activity.retainer().currentMode)
        activity.click("docs")
        activity.press(R.id.btn_paste)
        // docs then holds note.txt plus the two copies, and the originals stay in home.
        waitFor { activity.names().size == 3 }
        assertEquals("bravo", File(home, "docs/b.txt").readText())
        assertTrue(File(home, "b.txt").exists())
    }

    @Test
    fun filteringOrSortingLeavesNoOtherFileSelected() {
        val activity = launch(makeTree(tmp.root))
        val adapter = activity.retainer().adapter
        activity.option(R.id.option_multi_choice)
        activity.click("b.txt")
        // Only names containing "o" remain; the selected b.txt is hidden and so dropped from the
        // selection.
        adapter.filter("o")
        assertEquals(listOf("docs", "photo.png"), activity.names())
        assertTrue(adapter.selected.isEmpty())

        adapter.filter("")
        activity.click("b.txt")
        // 103 sorts by extension after the folder: png, txt, zip.
        adapter.setSort(103)
        assertEquals(listOf("docs", "photo.png", "b.txt", "pack.zip"), activity.names())
        assertTrue(adapter.selected.all { it.name == "b.txt" })
    }

    @Test
    fun aChangedSortPreferenceReordersTheList() {
        val activity = launch(makeTree(tmp.root))
        activity.option(R.id.option_pref)
        val intent = activity.startedForResult(PrefActivity::class.java, 200)
        val pref = Robolectric.buildActivity(PrefActivity::class.java, intent).setup().get()
        val sort = pref.findPreference(pref.getString(R.string.pref_key_set_sort)) as ListPreference
        // The listener must accept 102, sort by size; the value is then set as the preference
        // screen would set it after accepting.
        assertTrue(sort.onPreferenceChangeListener.onPreferenceChange(sort, "102"))
        sort.value = "102"
        // Passing the result back makes the main screen reread the sort setting and reorder its
        // list.
        shadowOf(activity).callOnActivityResult(200, Activity.RESULT_OK, null)
        idle()
        assertEquals(listOf("docs", "b.txt", "photo.png", "pack.zip"), activity.names())
    }

    @Test
    fun aZipsEntriesAreBrowsed() {
        val activity = launch(makeTree(tmp.root))
        activity.click("pack.zip")
        // The zip's entries are listed under their full inner paths, sub/deep.txt included.
        assertEquals(listOf("inner.txt", "sub/deep.txt"), activity.names())
        assertTrue(activity.retainer().currentFile.isCompressed)
    }
}
