/*
 * Drives the notes screen through Compose UI actions over a real notes view model and file-backed
 * repository, checking both what appears on screen and the note files in the public Downloads
 * folder. setUp points the platform context at the Robolectric application and builds a sync
 * repository, which stopServer shuts down after each test. show must run before any UI interaction
 * because it builds both view models and sets the content. Notes are either typed in through the
 * dialog with newNote, or written straight to disk with writeNote before show so the screen loads
 * them on first display. Waits poll the semantics tree rather than sleeping, because saves and
 * reloads finish asynchronously.
 */
package com.galtavel.explorer.ui.screens

import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.repository.NotesRepository
import com.galtavel.explorer.repository.SyncRepository
import com.galtavel.explorer.repository.createPlatformFileRepository
import com.galtavel.explorer.repository.createPlatformSyncRepository
import com.galtavel.explorer.viewmodel.NotesViewModel
import com.galtavel.explorer.viewmodel.SyncViewModel
import java.io.File
import java.net.Socket
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A phone-sized screen, so the cards' action icons are clear of the "New note" button.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotesScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Public Downloads folder where the tests read and write note files; it is created in setUp so
     * writeNote and noteFiles can use it before anything else has.
     */
    private lateinit var downloads: File
    private lateinit var notesViewModel: NotesViewModel
    /**
     * The real sync repository; the share test wraps this same instance instead of replacing it.
     */
    private lateinit var sync: SyncRepository
    private lateinit var syncViewModel: SyncViewModel
    /**
     * Set by the screen's onNavigateToSyncTab callback so the share test can assert that sending
     * switched tabs.
     */
    private var navigatedToSync = false

    @Before
    fun setUp() {
        // The platform code reads the Android context through this holder, so it is set before
        // either repository is created.
        AndroidContextProvider.context = ApplicationProvider.getApplicationContext()
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        sync = createPlatformSyncRepository(createPlatformFileRepository())
    }

    /**
     * Shuts down the sync repository after each test; the share test's wrapper delegates to this
     * same instance, so one call covers both.
     */
    @After
    fun stopServer() = sync.shutdown()

    /** Writes a note file the way another device would, with a closed header. */
    private fun writeNote(name: String, title: String, tags: String, content: String) =
        File(downloads, name).apply {
            // The header between the two "---" lines carries title, tags, color, pinned and
            // updated fields, then the body follows; the tests check that the title and body show
            // up and that the tags feed the filter chips.
            writeText("---\ntitle: $title\ntags: $tags\ncolor: #183A4A\npinned: false\nupdated: 1000\n---\n$content\n")
        }

    /**
     * Defaults to the real repository; the share test passes a delegating wrapper. A fresh
     * NotesViewModel is built on each call, so it loads whatever note files exist at that moment.
     */
    private fun show(devices: SyncRepository = sync) {
        notesViewModel = NotesViewModel(NotesRepository(createPlatformFileRepository()))
        syncViewModel = SyncViewModel(devices)
        rule.setContent {
            NotesScreen(notesViewModel = notesViewModel, syncViewModel = syncViewModel, onNavigateToSyncTab = { navigatedToSync = true })
        }
    }

    /**
     * Polls the semantics tree for up to five seconds until some node contains text as a
     * substring, failing the test on timeout.
     */
    private fun waitForText(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Counterpart that waits until no node contains text; used to see a dialog close or a card
     * vanish.
     */
    private fun waitForNoText(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Only files whose names begin with "note_" count, which is how notes saved through the dialog
     * are found; the !! fails the test if the folder cannot be listed.
     */
    private fun noteFiles() = downloads.listFiles { f -> f.name.startsWith("note_") }!!.toList()

    /**
     * Top edge of the first node containing text, in root coordinates, so a smaller value means
     * higher on screen; used to compare card order.
     */
    private fun top(text: String) = rule.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top

    /**
     * Fills and saves the new-note dialog, then waits for its Save button to disappear and for the
     * content to appear on a card, so the caller sees the saved note.
     */
    private fun newNote(title: String, content: String) {
        rule.onNodeWithContentDescription("New note").performClick()
        rule.onNodeWithText("Title").performTextInput(title)
        rule.onNodeWithText("Note").performTextInput(content)
        rule.onNodeWithText("Save").performClick()
        waitForNoText("Save")
        waitForText(content)
    }

    @Test
    fun noteIsCreatedEditedAndDeletedThroughTheDialog() {
        show()
        waitForText("No notes yet")

        newNote("Grandpa", "Born by the sea")
        // single() asserts that exactly one note file was written.
        val file = noteFiles().single()
        assertTrue(file.readText().contains("title: Grandpa"))

        // Tapping the card opens it in the editor; saving rewrites the same file.
        rule.onNodeWithText("Born by the sea", substring = true).performClick()
        rule.onNodeWithText("Edit note").assertExists()
        rule.onNodeWithText("Title").performTextReplacement("Grandma")
        rule.onNodeWithText("Note").performTextReplacement("Sang in the choir")
        rule.onNodeWithText("Save").performClick()
        waitForNoText("Save")
        waitForText("Sang in the choir")
        waitForNoText("Born by the sea")
        // The note files are still just the original one, so editing rewrote it rather than adding
        // another.
        assertEquals(listOf(file), noteFiles())
        assertTrue(file.readText().contains("title: Grandma"))

        // Only one card exists here, so there is a single Delete icon to click.
        rule.onNodeWithContentDescription("Delete").performClick()
        waitForText("No notes yet")
        assertFalse(file.exists())
    }

    @Test
    fun pinningMovesANoteFirst() {
        show()
        newNote("Older", "The older memory")
        newNote("Newer", "The newer memory")
        // Before anything is pinned, the newer note is listed above the older one.
        assertTrue(top("The newer memory") < top("The older memory"))

        // The older note's card is the second in the list.
        rule.onAllNodesWithContentDescription("Pin")[1].performClick()
        // Waits for the order to flip instead of asserting at once, since the pin is saved and the
        // list reloaded asynchronously.
        rule.waitUntil(5_000) { top("The older memory") < top("The newer memory") }
        // The pin is persisted in the older note's own file header.
        assertTrue(noteFiles().single { it.readText().contains("title: Older") }.readText().contains("pinned: true"))
    }

    @Test
    fun searchAndTagFilterNarrowTheList() {
        // Both notes are on disk before show, so they are loaded on first display.
        writeNote("note_sea.txt", "Sea voyage", "family", "Grandpa crossed the sea in 1952.")
        writeNote("note_job.txt", "First job", "work", "Mother started at the bakery.")
        show()
        waitForText("Sea voyage")
        rule.onNodeWithText("First job").assertExists()

        // "BAKERY" matches only the work note's body, and only if the search ignores case; the sea
        // note disappearing shows the filter ran.
        rule.onNodeWithText("Search notes").performTextInput("BAKERY")
        waitForNoText("Sea voyage")
        rule.onNodeWithText("First job").assertExists()

        // The search field now shows the query, so it is found by that text and cleared.
        rule.onNodeWithText("BAKERY").performTextReplacement("")
        waitForText("Sea voyage")
        // The chip comes before the card, which shows the tag too.
        rule.onAllNodesWithText("#family").onFirst().performClick()
        // Choosing the family tag hides the work-tagged note.
        waitForNoText("First job")
        rule.onNodeWithText("Sea voyage").assertExists()
    }

    @Test
    fun copyAsPromptPutsThePromptOnTheClipboard() {
        writeNote("note_sea.txt", "Sea voyage", "family", "Grandpa crossed the sea in 1952.")
        show()
        waitForText("Sea voyage")

        // With one note there is a single Copy as prompt icon.
        rule.onNodeWithContentDescription("Copy as prompt").performClick()
        // Lets the click's handling finish before the clipboard is read.
        rule.waitForIdle()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Robolectric keeps a working clipboard, so the clip the screen set can be read back; the
        // !! fails the test if nothing was copied.
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val text = clip.getItemAt(0).text.toString()
        // The prompt numbers each note and puts its title in a heading, as expected here for the
        // first note.
        assertTrue(text.contains("### Memory #1: Sea voyage"))
        assertTrue(text.contains("Grandpa crossed the sea in 1952."))
    }

    @Test
    fun sharingSendsTheNoteFileToTheChosenDevice() {
        writeNote("note_sea.txt", "Sea voyage", "family", "Grandpa crossed the sea in 1952.")
        // The app never lists its own address, so this repository reports its own server as a device.
        val self = PeerDevice("127.0.0.1:8922", "This device", "127.0.0.1", 8922, DevicePlatform.ANDROID)
        // Delegates everything to the real repository except discoveredPeers, which always holds
        // the self device.
        show(object : SyncRepository by sync {
            override val discoveredPeers: StateFlow<List<PeerDevice>> = MutableStateFlow(listOf(self))
        })
        waitForText("Sea voyage")
        // Retries connecting to the loopback port for up to fifteen seconds until the server
        // accepts, so the share does not start before it listens.
        rule.waitUntil(15_000) { runCatching { Socket("127.0.0.1", 8922).close() }.isSuccess }

        rule.onNodeWithContentDescription("Share").performClick()
        // Picks the self device from the chooser that Share opened.
        rule.onNodeWithText("This device").performClick()
        // The view model starts the send on the main looper, which the Compose rule does not run.
        shadowOf(Looper.getMainLooper()).idle()
        // The offer arrives back at the same repository as an incoming request.
        rule.waitUntil(15_000) { sync.incomingTransferRequest.value != null }
        val request = sync.incomingTransferRequest.value!!
        assertEquals("note_sea.txt", request.fileName)
        // Accepting here plays the receiving user's part.
        sync.acceptIncomingTransfer(request)
        // Waits until the view model reports the transfer as completed.
        rule.waitUntil(15_000) { syncViewModel.uiState.value.transferProgress?.isCompleted == true }
        // The server's folder is the one the note lives in, so it finds the same file there.
        assertEquals("Skipped — already on This device (0 bytes sent)", syncViewModel.uiState.value.transferProgress!!.errorMessage)
        // Sharing also called onNavigateToSyncTab.
        assertTrue(navigatedToSync)
    }
}
