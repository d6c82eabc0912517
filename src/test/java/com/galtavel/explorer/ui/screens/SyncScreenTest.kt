/*
 * Drives the transfer screen through its real view model and repositories, which setUp builds and
 * displays before every test and tearDown shuts down after it. Some tests only touch the UI, as
 * for renaming, manual QR input and the empty peer list. The send test mixes UI taps with work off
 * screen: a UDP announce from a local socket makes a peer appear, and waitWithMainLooper runs
 * queued main-looper work and accepts each offer until the received files exist. Files to send are
 * placed under Documents/outgoing, and received ones are checked in Downloads.
 */
package com.galtavel.explorer.ui.screens

import android.os.Environment
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.SyncRepository
import com.galtavel.explorer.repository.createPlatformFileRepository
import com.galtavel.explorer.repository.createPlatformSyncRepository
import com.galtavel.explorer.viewmodel.SyncViewModel
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Transfer tab over the real view model and repositories; the app's own server on loopback is
 * the peer. No screen-size qualifier: with one, Robolectric never idles while a dialog holds a text
 * field (robolectric/robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
class SyncScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * One instance shared by the sync repository, the view model and the screen.
     */
    private lateinit var files: FileRepository
    private lateinit var repository: SyncRepository
    private lateinit var syncViewModel: SyncViewModel
    private lateinit var downloads: File
    /**
     * Folder under public Documents holding the files the send test picks in the file browser.
     */
    private lateinit var outgoing: File

    @Before
    fun setUp() {
        AndroidContextProvider.context = ApplicationProvider.getApplicationContext()
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        outgoing = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "outgoing").apply { mkdirs() }
        files = createPlatformFileRepository()
        repository = createPlatformSyncRepository(files)
        // The screen is set once here, so every test starts with it already displayed.
        syncViewModel = SyncViewModel(repository, fileRepository = files)
        rule.setContent { SyncScreen(syncViewModel = syncViewModel, fileRepository = files) }
    }

    @After
    fun tearDown() {
        // Stops the view model's work after each test.
        syncViewModel.shutdown()
    }

    /**
     * Polls the semantics tree for up to fifteen seconds until some node contains text as a
     * substring.
     */
    private fun waitForText(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForNoText(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    /** The view model's collectors and sends resume on the main looper, which only this test's thread runs. */
    private fun waitWithMainLooper(condition: () -> Boolean) {
        // Thirty-second deadline; check throws "timed out", failing the test.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs everything queued on the main looper, then sleeps so background threads can
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Opens the manual QR dialog, types into its only text field and submits, as if the text had
     * been scanned.
     */
    private fun manualQr(text: String) {
        rule.onNodeWithText("Manual QR Input").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Process").performClick()
    }

    @Test
    fun deviceIsRenamedThroughTheIdentityDialog() {
        rule.onNodeWithContentDescription("Change Identity").performClick()
        // The dialog's single editable field is matched by its set-text action and its content
        // replaced.
        rule.onNode(hasSetTextAction()).performTextReplacement("Kitchen Tablet")
        rule.onNodeWithText("Save").performClick()
        // The "Device Name" label disappearing shows the dialog closed.
        waitForNoText("Device Name")
        // The new name reaches the repository, not just the screen.
        assertEquals("Kitchen Tablet", repository.deviceName.value)

        // The dialog starts again from the saved name.
        rule.onNodeWithContentDescription("Change Identity").performClick()
        rule.onNodeWithText("Kitchen Tablet").assertExists()
    }

    @Test
    fun twoPickedFilesAreSentAcceptedStoredAndTheReceivedOneDeleted() {
        // Two files to pick; their contents are compared after they are received.
        File(outgoing, "alpha.txt").writeText("first file")
        File(outgoing, "beta.txt").writeText("second file")

        // The app's own server, announced on loopback as another device would, again until the
        // listener has started.
        val announce = "OMNIFILES|ANNOUNCE|Desk PC|WINDOWS|8922|127.0.0.1|desk-uuid".toByteArray()
        // A socket on an ephemeral loopback port; use closes it once the wait ends.
        DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).use { socket ->
            rule.waitUntil(15_000) {
                socket.send(DatagramPacket(announce, announce.size, InetAddress.getLoopbackAddress(), 8923))
                Thread.sleep(200)
                // Stops once the repository lists a peer named "Desk PC".
                repository.discoveredPeers.value.any { it.name == "Desk PC" }
            }
        }
        // The default screen is small: the peer row is below the fold.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Desk PC"))

        // The peer row's selector is found as the toggleable node beside the "Desk PC" text.
        rule.onNode(isToggleable() and hasAnySibling(hasText("Desk PC"))).performClick()
        // Next opens a file picker titled with the chosen peer.
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Send to Desk PC").assertExists()
        // Browses into Documents, then outgoing, waiting for each listing to load.
        rule.onNodeWithText("Documents/").performClick()
        waitForText("outgoing/")
        rule.onNodeWithText("outgoing/").performClick()
        waitForText("alpha.txt")
        rule.onNodeWithText("alpha.txt").performClick()
        rule.onNodeWithText("beta.txt").performClick()
        // Both taps selected a file, shown as a count.
        rule.onNodeWithText("2 file(s) selected").assertExists()
        rule.onNodeWithText("Send").performClick()

        // Each offer is raised as an incoming request and accepted, as the app's dialog does.
        waitWithMainLooper {
            // Accepts whatever offer is pending on each pass, so the two files' requests are each
            // accepted as they arrive.
            if (syncViewModel.uiState.value.incomingRequest != null) syncViewModel.acceptIncomingTransfer()
            // Done once both files exist in Downloads and beta.txt is recorded as the last
            // received, which the delete step relies on.
            File(downloads, "alpha.txt").exists() && File(downloads, "beta.txt").exists() &&
                syncViewModel.uiState.value.lastReceivedFile?.name == "beta.txt"
        }
        assertEquals("first file", File(downloads, "alpha.txt").readText())
        assertEquals("second file", File(downloads, "beta.txt").readText())

        waitForText("Received beta.txt")
        // Scrolls first, since the Delete action may be off screen.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Delete"))
        rule.onNodeWithText("Delete").performClick()
        waitForNoText("Received beta.txt")
        // Only the last received file is removed; alpha.txt keeps its content.
        assertFalse(File(downloads, "beta.txt").exists())
        assertEquals("first file", File(downloads, "alpha.txt").readText())
    }

    @Test
    fun manualQrInputJoinsAWifiPayloadAndShowsPlainTextAsScanned() {
        // A WIFI: payload is treated as a hotspot to join, shown in a dialog with its SSID.
        manualQr("WIFI:S:CafeNet;T:WPA;P:espresso42;;")
        waitForText("Joining hotspot \"CafeNet\"")
        // Dismissing the dialog removes the notice.
        rule.onNodeWithText("OK").performClick()
        waitForNoText("CafeNet")

        // Text that is not a Wi-Fi payload is just shown as scanned.
        manualQr("hello from a poster")
        waitForText("Scanned: hello from a poster")
    }

    @Test
    fun withNoPeersTheSendFlowIsNotOffered() {
        // With no peer announced the screen stays in its searching state.
        waitForText("Searching for devices")
        // None of the peer-selection or more-actions controls are offered.
        rule.onNodeWithText("Select All").assertDoesNotExist()
        rule.onNodeWithText("Next").assertDoesNotExist()
        rule.onNodeWithContentDescription("More").assertDoesNotExist()
    }
}
