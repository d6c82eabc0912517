/*
 * Drives the whole explorer the way a user would, through MainActivity launched by
 * ActivityScenario and found through the Compose semantics tree. Each test first writes files into
 * the public Download folder, then launches, then waits for text to show before it taps, because
 * listings load off the main thread. The helpers build on one another: listed narrows a text match
 * to the scrolling file list, waitFor polls for it, and menu and select open the overflow menu and
 * tick rows. The incoming-transfer test also reaches the app's transfer server on port 8922, which
 * tearDown waits to see released before the next test.
 */
package com.galtavel.explorer

import android.content.Intent
import android.os.Environment
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.sync.SyncClient
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The explorer as the launcher starts it: MainActivity, App, the Files tab and the shell. On a taller
 * screen: on Robolectric's default 470dp height the filled quick-jump dock leaves the file list one row,
 * so which test file was laid out (and could be found or clicked) depended on load order and timestamps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class ExplorerAppTest {
    /**
     * An empty rule is used because no activity is set with it; ActivityScenario starts the
     * activity and the rule only finds its Compose nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Set fresh for each test; the tests create their files here before launch so that the first
     * listing already holds them.
     */
    private lateinit var downloads: File
    /**
     * Null until launch runs, so tearDown has nothing to close in a test that never starts the
     * activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        // Points the app's LAN address at loopback before any launch, so the transfer test can
        // reach the server on 127.0.0.1.
        System.setProperty("explorer.lan.address", "127.0.0.1")
        // mkdirs runs first so that file() and mkdirs in the tests can write into the folder even
        // when it is missing.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
    }

    @After
    fun tearDown() {
        // Closing the scenario destroys the activity, which is what lets the transfer server let
        // go of its port.
        scenario?.close()
        // App's transfer server stops as the activity goes; the next test's App binds its port again.
        val end = System.currentTimeMillis() + 15_000
        // Tries to bind port 8922 every 100 ms; a successful bind means the port is free again.
        // After 15 seconds it stops trying and does not fail the test.
        while (runCatching { ServerSocket(8922).close() }.isFailure && System.currentTimeMillis() < end) Thread.sleep(100)
    }

    private fun launch() {
        // Must run after the test's files are written; files made later only show up once the
        // screen reloads.
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * The text defaults to the name, so every file has distinct content; creating the parent first
     * lets names like "Holiday/beach.txt" land in a subfolder.
     */
    private fun file(name: String, text: String = name) = File(downloads, name).apply {
        parentFile?.mkdirs()
        writeText(text)
    }

    /** An entry of the file list (the quick-jump dock above it shows recent files too). */
    private fun listed(text: String) = hasText(text) and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * Polls for up to 15 seconds and throws on timeout; with present = false it waits until no
     * node matches, which is how the tests check that an entry has gone.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(15_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Matches the text anywhere, dock included, so it only says the screen has loaded, not that
     * the file list holds the entry.
     */
    private fun waitForText(text: String) = waitFor(hasText(text))

    /**
     * Narrows to dialogs because the same label, such as "Delete" or "Apps", also appears outside
     * the dialog.
     */
    private fun inDialog(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /**
     * Opens the overflow menu first, since the item only exists while the menu is open; the item's
     * text must be the only match on screen.
     */
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText(item).performClick()
    }

    /**
     * Switches to selection mode, then taps each row in the list; the final wait lets the
     * selection count settle before the caller checks it.
     */
    private fun select(vararg names: String) {
        menu("Select")
        names.forEach { compose.onNode(listed(it)).performClick() }
        compose.waitForIdle()
    }

    @Test
    fun folderMadeInTheTestIsListedOpenedAndLeft() {
        // The folder and its file exist before launch, so the first listing shows "Holiday" with
        // one entry inside.
        File(downloads, "Holiday").mkdirs()
        file("Holiday/beach.txt")
        launch()

        waitFor(listed("Holiday"))
        compose.onNode(listed("Holiday")).performClick()
        waitFor(listed("beach.txt"))
        // After opening, the screen shows the folder's full path as text; that is how the test
        // knows which folder is open.
        compose.onNodeWithText(File(downloads, "Holiday").path).assertExists()
        // Recreated (as on rotation), the screen lists the folder it shows again.
        scenario!!.recreate()
        // Waiting again checks that the recreated screen comes back inside Holiday and not at the
        // start folder.
        waitFor(listed("beach.txt"))

        // Going back to recent downloads leaves the subfolder: beach.txt disappears and Holiday is
        // listed again.
        menu("Recent downloads")
        waitFor(listed("beach.txt"), present = false)
        compose.onNode(listed("Holiday")).assertExists()
    }

    @Test
    fun appFilterAndSearchNarrowTheList() {
        file("report.pdf")
        file("photo.jpg")
        launch()
        waitForText("photo.jpg")

        // The first tap on "Apps" switches the dock to apps, the second opens the app-filter dialog.
        compose.onNodeWithText("Apps").performClick()
        // After this second tap the filter dialog is open, and the next line chooses an app inside
        // it.
        compose.onNodeWithText("Apps").performClick()
        inDialog("Chrome").performClick()
        // With the Chrome filter on, photo.jpg leaves the list.
        waitFor(listed("photo.jpg"), present = false)
        compose.onNodeWithText("Apps").performClick()
        // Choosing "All Apps" removes the filter, so both test files come back.
        inDialog("All Apps").performClick()
        waitFor(listed("photo.jpg"))
        compose.onNode(listed("report.pdf")).assertExists()

        // The search field is the only node on the main screen that accepts text; "rep" matches
        // report.pdf but not photo.jpg.
        compose.onNode(hasSetTextAction()).performTextInput("rep")
        waitFor(listed("photo.jpg"), present = false)
        compose.onNode(listed("report.pdf")).assertExists()
    }

    @Test
    fun newFolderIsCreatedAndAnEmptyNameIsRefused() {
        file("readme.txt")
        launch()
        waitForText("readme.txt")

        menu("New folder")
        val name = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        // Clearing the name field must disable Create; SetText replaces the whole text rather than
        // appending to it.
        name.performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("")) }
        inDialog("Create").assertIsNotEnabled()
        name.performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Trips")) }
        inDialog("Create").performClick()

        // The folder must appear in the list and on disk, so the test checks both the screen and
        // the file system.
        waitFor(listed("Trips"))
        assertTrue(File(downloads, "Trips").isDirectory)
    }

    @Test
    fun twoSelectedFilesAreMovedThroughTheFolderPicker() {
        File(downloads, "Archive").mkdirs()
        file("a.txt")
        file("b.txt")
        launch()
        waitForText("b.txt")

        select("a.txt", "b.txt")
        // The selection counter reads "2 of" followed by the total, so only its start is matched.
        compose.onNode(hasText("2 of ", substring = true)).assertExists()
        compose.onNodeWithContentDescription("More actions").performClick()
        compose.onNodeWithText("Move").performClick()
        inDialog("Move 2 Items").assertExists()
        // The picker first opens Downloads; Archive only appears once that folder has been listed,
        // hence the wait on the next line.
        inDialog("Downloads").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Archive") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        inDialog("Archive").performClick()
        compose.waitForIdle()
        // "Move here" moves the selection into the folder the picker has open, which at this point
        // is Archive.
        inDialog("Move here").performClick()

        waitFor(listed("a.txt"), present = false)
        // Both files must now be in Archive and nowhere else; the names are sorted so the order in
        // which the files were moved does not matter.
        assertEquals(listOf("a.txt", "b.txt"), File(downloads, "Archive").list()!!.sorted())
        assertFalse(File(downloads, "a.txt").exists())
    }

    @Test
    fun deleteWithConfirmationRemovesTheSelectedFiles() {
        file("old1.txt")
        file("old2.txt")
        file("keep.txt")
        launch()
        waitForText("old2.txt")

        select("old1.txt", "old2.txt")
        compose.onNodeWithContentDescription("More actions").performClick()
        compose.onNodeWithText("Delete").performClick()
        // The confirmation dialog names the count, here two items, before anything is deleted.
        inDialog("Delete 2 items?").assertExists()
        inDialog("Delete").performClick()

        waitFor(listed("old1.txt"), present = false)
        // Only .txt names are compared, so other files in Downloads do not affect the result;
        // keep.txt must survive.
        assertEquals(listOf("keep.txt"), downloads.list()!!.filter { it.endsWith(".txt") })
    }

    @Test
    fun openingAFileStartsAViewIntentWithItsContentUri() {
        file("notes.txt", "open me")
        launch()
        waitForText("notes.txt")

        compose.onNode(listed("notes.txt")).performClick()
        compose.waitForIdle()

        // Robolectric records started intents instead of running them; this takes the one started
        // by tapping the file.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data!!.scheme)
        // The file is shared through the app's FileProvider authority, not as a raw file path.
        assertEquals("com.galtavel.explorer.fileprovider", intent.data!!.authority)
        assertTrue(intent.data!!.path!!.endsWith("/Download/notes.txt"))
        // The MIME type follows from the .txt extension.
        assertEquals("text/plain", intent.type)
    }

    @Test
    fun quickJumpDockListsALinkFromTheLinksFile() {
        // One line in the links file, in the form "title | url", is enough for the dock to show
        // its title.
        file("quickjump.links", "Team Wiki | https://wiki.example.org\n")
        launch()

        waitForText("Team Wiki")
    }

    @Test
    fun bottomBarSwitchesToNotesAndTransfer() {
        launch()
        // This text appears once the Files tab has drawn, so the bar can be used from that point
        // on.
        waitForText("Recent downloads")

        // isSelectable picks the bottom-bar item and not any other "Notes" text; the next line
        // checks that it became the selected tab.
        compose.onNode(hasText("Notes") and isSelectable()).performClick()
        compose.onNode(hasText("Notes") and isSelectable()).assertIsSelected()
        waitFor(hasContentDescription("New note"))

        compose.onNode(hasText("Transfer") and isSelectable()).performClick()
        compose.onNode(hasText("Transfer") and isSelectable()).assertIsSelected()
        // The Transfer tab shows when its "Change Identity" action is on screen.
        waitFor(hasContentDescription("Change Identity"))
    }

    @Test
    fun incomingTransferDialogAcceptStoresTheFile() = runBlocking {
        launch()
        // Polls until the app's server accepts a connection, since it starts with the activity and
        // not at once.
        compose.waitUntil(15_000) { runCatching { Socket("127.0.0.1", 8922).close() }.isSuccess }
        // 50,000 bytes of a repeating pattern, so a truncated or reordered copy fails the byte
        // comparison.
        val bytes = ByteArray(50_000) { (it * 7).toByte() }
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.bin").apply { writeBytes(bytes) }
        // The peer is this same device on loopback, so the client's request reaches the app under
        // test.
        val self = PeerDevice("127.0.0.1:8922", "This device", "127.0.0.1", 8922, DevicePlatform.ANDROID)

        // Runs on the IO dispatcher because sendFile only returns once the request is answered,
        // and the test has to click Accept meanwhile.
        val sent = async(Dispatchers.IO) { SyncClient("Laptop", DevicePlatform.LINUX).sendFile(self, photo) {} }
        waitForText("Incoming Transfer")
        inDialog("photo.bin").assertExists()
        inDialog("Accept").performClick()

        // The sender reports success only after Accept, and the stored copy must match every byte.
        assertTrue(sent.await())
        assertArrayEquals(bytes, File(downloads, "photo.bin").readBytes())
    }
}
