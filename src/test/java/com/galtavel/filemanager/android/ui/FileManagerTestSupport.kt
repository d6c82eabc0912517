package com.galtavel.filemanager.android.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.Window
import android.widget.Button
import android.widget.EditText
import com.galtavel.filemanager.R
import com.galtavel.filemanager.android.engine.ExplorerPreference
import com.galtavel.filemanager.android.ui.activity.ExplorerFragmentActivity
import com.galtavel.filemanager.android.ui.dialog.InputDialog
import com.galtavel.filemanager.android.ui.fragment.ExplorerRetainFragment
import com.galtavel.filemanager.android.ui.view.ExplorerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Runs what is due on the main thread, layout frames included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Idles until a background task has delivered what the check waits for. */
fun waitFor(check: () -> Boolean) {
    repeat(200) {
        idle()
        if (check()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

const val ONE_PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="

/** home/ with docs/note.txt, b.txt (5 bytes), photo.png (an image) and pack.zip (inner.txt, sub/deep.txt). */
fun makeTree(root: File): File {
    val home = File(root, "home").apply { mkdirs() }
    File(home, "docs").mkdir()
    File(home, "docs/note.txt").writeText("a note")
    File(home, "b.txt").writeText("bravo")
    File(home, "photo.png").writeBytes(Base64.getDecoder().decode(ONE_PIXEL_PNG))
    ZipOutputStream(File(home, "pack.zip").outputStream()).use { zip ->
        for ((name, text) in listOf("inner.txt" to "inside", "sub/deep.txt" to "deeper")) {
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
            zip.closeEntry()
        }
    }
    return home
}

/** The file manager started on home, past its first-run question. */
fun launch(home: File): ExplorerFragmentActivity {
    ExplorerPreference.getInstance().setFirstRun(false)
    ExplorerPreference.getInstance().setStartUpDirPath(home.path)
    val activity = Robolectric.buildActivity(ExplorerFragmentActivity::class.java).setup().get()
    idle()
    return activity
}

fun ExplorerFragmentActivity.retainer() =
    supportFragmentManager.findFragmentByTag(ExplorerRetainFragment.FRAGMENT_TAG) as ExplorerRetainFragment

fun ExplorerFragmentActivity.explorerList(): ExplorerView = requireViewById(R.id.explorerview)

/** Names of the entries the explorer lists, in order. */
fun ExplorerFragmentActivity.names(): List<String> {
    val list = explorerList()
    return (0 until list.adapter.count).map { retainer().adapter.getFile(it).name }
}

fun ExplorerFragmentActivity.click(name: String) {
    val list = explorerList()
    list.performItemClick(null, names().indexOf(name), 0)
    idle()
}

fun Activity.press(button: Int) {
    assertTrue(requireViewById<Button>(button).performClick())
    idle()
}

/** Long-presses an entry and picks an item of the context menu it opens. */
fun ExplorerFragmentActivity.contextAction(name: String, action: Int) {
    val list = explorerList()
    val row = list.getChildAt(names().indexOf(name) - list.firstVisiblePosition)
    assertTrue(list.showContextMenuForChild(row))
    val menu = ShadowAlertDialog.getLatestAlertDialog().listView
    val position = (0 until menu.adapter.count).single { (menu.adapter.getItem(it) as MenuItem).itemId == action }
    menu.performItemClick(null, position, 0)
    idle()
}

/** Opens the options menu and picks an item of it. */
fun Activity.option(id: Int) {
    val menu = RoboMenu(this)
    assertTrue(onCreateOptionsMenu(menu))
    onPrepareOptionsMenu(menu)
    onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id)!!)
    idle()
}

/** Answers the shown yes/no question. */
fun confirm() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

/** Types into the shown input dialog and presses OK. */
fun enter(text: String): InputDialog {
    val dialog = ShadowDialog.getShownDialogs().last { it is InputDialog } as InputDialog
    dialog.requireViewById<EditText>(R.id.edit_input).setText(text)
    dialog.requireViewById<Button>(R.id.btn_input_OK).performClick()
    idle()
    return dialog
}

/** The activity the file manager started for a result, with the code it asked for. */
fun Activity.startedForResult(type: Class<out Activity>, requestCode: Int): Intent {
    val started = shadowOf(this).nextStartedActivityForResult
    assertEquals(type.name, started.intent.component!!.className)
    assertEquals(requestCode, started.requestCode)
    return started.intent
}
