/*
 * Tests the long-press menu's file actions on the main screen: rename, delete, copy, cut, paste,
 * zip, extract, drag-and-drop and send, each checked both on disk and in the listed names.
 * contextAction picks a menu item on a named row, and enter, confirm and the local decline answer
 * the dialog that follows. The work runs off the main thread, so results are awaited with waitFor
 * rather than read at once. The tree has b.txt holding "bravo", a docs folder with note.txt,
 * photo.png, and pack.zip, whose entries are inner.txt, holding "inside", and sub/deep.txt.
 */
package com.galtavel.filemanager.android.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ContextWrapper
import android.content.Intent
import android.os.StrictMode
import android.view.DragEvent
import android.widget.Button
import android.widget.ImageView
import com.galtavel.filemanager.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile

/** The long-press menu's file actions, through ExplorerFragment and ExplorerRetainFragment. */
@RunWith(RobolectricTestRunner::class)
class ExplorerFileActionsTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun renameAndConfirmedDelete() {
        val home = makeTree(tmp.root)
        val activity = launch(home)
        activity.contextAction("b.txt", R.id.action_rename)
        enter("c.txt")
        assertEquals("bravo", File(home, "c.txt").readText())
        assertTrue("c.txt" in activity.names())

        activity.contextAction("c.txt", R.id.action_delete)
        // Delete asks first: the file stays until the confirmation.
        assertTrue(File(home, "c.txt").exists())
        confirm()
        waitFor { !File(home, "c.txt").exists() }
        waitFor { "c.txt" !in activity.names() }
    }

    @Test
    fun copyAndCutArePastedIntoTheOpenedFolder() {
        val home = makeTree(tmp.root)
        val activity = launch(home)
        activity.contextAction("b.txt", R.id.action_copy)
        activity.click("docs")
        activity.press(R.id.btn_paste)
        // The paste runs in the background, and the copy leaves the original in home.
        waitFor { File(home, "docs/b.txt").exists() }
        assertTrue(File(home, "b.txt").exists())

        activity.press(R.id.btn_previous)
        activity.contextAction("photo.png", R.id.action_cut)
        activity.click("docs")
        activity.press(R.id.btn_paste)
        // A cut is a move: docs gains photo.png, listed after its own note.txt, and home loses it.
        waitFor { activity.names() == listOf("b.txt", "note.txt", "photo.png") }
        assertFalse(File(home, "photo.png").exists())
    }

    @Test
    fun zipAFolderAndExtractAnArchive() {
        val home = makeTree(tmp.root)
        val activity = launch(home)
        activity.contextAction("docs", R.id.action_zip)
        val zip = File(home, "docs.zip")
        waitFor { "docs.zip" in activity.names() }
        assertTrue(ZipFile(zip).use { z -> z.entries().toList().any { it.name.endsWith("note.txt") } })

        // Extracting puts the entries beside the archive, in home, with sub as a folder.
        activity.contextAction("pack.zip", R.id.action_extract)
        waitFor { File(home, "sub/deep.txt").exists() }
        assertEquals("inside", File(home, "inner.txt").readText())
    }

    @Test
    fun aDeclinedOverwriteOfAPasteOrDropClosesTheWaitDialog() {
        val home = makeTree(tmp.root)
        // docs/b.txt already exists with other text, so each paste or drop below meets an
        // overwrite question.
        File(home, "docs/b.txt").writeText("old")
        launch(home) // a screen left for a new one, which the drops below must ask on
        val activity = launch(home)
        activity.contextAction("b.txt", R.id.action_copy)
        activity.click("docs")
        activity.press(R.id.btn_paste)
        decline()
        activity.press(R.id.btn_previous)
        for (action in listOf(R.id.action_dad_copy, R.id.action_dad_move)) {
            val list = activity.explorerList()
            val icon = list.getChildAt(activity.names().indexOf("docs")).requireViewById<ImageView>(R.id.image_icon)
            icon.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(ClipData.newPlainText("", File(home, "b.txt").path)).build())
            val ask = ShadowDialog.getLatestDialog()
            // The drop dialog must belong to the activity now shown, not to the screen launched
            // first.
            assertSame(activity, (ask.context as ContextWrapper).baseContext)
            ask.requireViewById<Button>(action).performClick()
            decline()
        }
        // Every overwrite was declined, so the old text is kept and b.txt is neither replaced nor
        // moved.
        assertEquals("old", File(home, "docs/b.txt").readText())
        assertTrue(File(home, "b.txt").exists())
    }

    /**
     * Answers no to the latest overwrite question; afterwards no progress dialog may still be
     * showing.
     */
    private fun decline() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
    }

    @Test
    fun sendStartsItsIntentUnderTheDevicesFileUriRule() {
        // What a device switches on, before the application starts, for an app targeting 24 and above.
        StrictMode.enableDeathOnFileUriExposure()
        try {
            // The application is started again after the policy is set, the order a device uses,
            // so any policy it sets at start-up is in force when the send builds its intent.
            RuntimeEnvironment.getApplication().onCreate()
            val activity = launch(makeTree(tmp.root))
            activity.contextAction("b.txt", R.id.action_send)
            assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
        } finally {
            // The StrictMode VM policy applies to the whole process, so resetting it keeps the
            // penalty out of later tests.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        }
    }
}
