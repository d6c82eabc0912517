/*
 * Checks two SyncViewModel behaviours against a real sync repository, built after a system
 * property sets the loopback address. One test renders the hotspot QR code, saves it as a PNG and
 * points the camera property at it so scanning reads it back. The other sends two files to the
 * app's own server and cancels while the offer awaits an answer. The view model's work runs on the
 * main looper, so each test idles it explicitly, and idleFor repeats that until a condition holds
 * or time runs out.
 */
package com.galtavel.explorer.viewmodel

import android.os.Looper
import androidx.compose.ui.graphics.asAndroidBitmap
import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.HotspotState
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.repository.SyncRepository
import com.galtavel.explorer.repository.createPlatformFileRepository
import com.galtavel.explorer.repository.createPlatformSyncRepository
import java.awt.image.BufferedImage
import java.io.File
import java.net.Socket
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncViewModelTest {
    private lateinit var repository: SyncRepository

    @Before
    fun createRepository() {
        // Set before the repository is built.
        System.setProperty("explorer.lan.address", "127.0.0.1")
        AndroidContextProvider.context = RuntimeEnvironment.getApplication()
        repository = createPlatformSyncRepository(createPlatformFileRepository())
    }

    @After
    fun shutdown() {
        // Clears the camera image property so later tests are not fed the saved image.
        System.clearProperty("explorer.camera.image")
        repository.shutdown()
    }

    @Test
    fun hotspotQrScannedByTheCameraJoinsThatWifi() {
        // The Robolectric host cannot start a hotspot, so this repository reports one that runs.
        val hosting = object : SyncRepository by repository {
            override val hotspotState: StateFlow<HotspotState> = MutableStateFlow(
                HotspotState(isHosting = true, ssid = "Galtavel-AP", passphrase = "pass 1234", qrPayload = "WIFI:S:Galtavel-AP;T:WPA;P:pass 1234;;")
            )
        }
        val viewModel = SyncViewModel(hosting)
        // Lets the view model's collectors see the hosting state.
        shadowOf(Looper.getMainLooper()).idle()

        // The !! fails the test if no QR bitmap is available while hosting.
        val qr = viewModel.getQrCodeBitmap(1)!!.asAndroidBitmap()
        val image = BufferedImage(qr.width, qr.height, BufferedImage.TYPE_INT_RGB)
        // Copies the pixels one by one into an AWT image so ImageIO can write it as PNG.
        for (y in 0 until qr.height) for (x in 0 until qr.width) image.setRGB(x, y, qr.getPixel(x, y))
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "camera.png")
        ImageIO.write(image, "png", photo)
        // Scanning takes its camera frame from this path.
        System.setProperty("explorer.camera.image", photo.path)

        viewModel.scanQrCode()
        shadowOf(Looper.getMainLooper()).idle()

        // The Wi-Fi payload was read back from the image and the hotspot's SSID shown.
        assertEquals("Joining hotspot \"Galtavel-AP\"...", viewModel.uiState.value.scannedNotice)
    }

    @Test
    fun cancelWhileThePeerDecidesSendsNothingOnceItAccepts() {
        // The app's own server on loopback, so the send comes back to this process.
        val self = PeerDevice("127.0.0.1:8922", "This device", "127.0.0.1", 8922, DevicePlatform.ANDROID)
        val cache = RuntimeEnvironment.getApplication().cacheDir
        val files = listOf("first.txt", "second.txt").map { FileItem.fromFile(File(cache, it).apply { writeText(it) }) }
        // Where received files land; it must still have no visible files at the end.
        val downloads = File(createPlatformFileRepository().getDefaultDownloadPath())
        val viewModel = SyncViewModel(repository)
        // Waits until the server accepts connections.
        idleFor(15_000) { runCatching { Socket("127.0.0.1", 8922).close() }.isSuccess }

        viewModel.sendMultipleFilesToPeer(self, files)
        // Waits for the first offer to reach the receiving side.
        idleFor(15_000) { repository.incomingTransferRequest.value != null }
        // Cancelling before the accept means the sender has already given up when the answer
        // arrives.
        viewModel.cancelCurrentTransfer()
        repository.acceptIncomingTransfer(repository.incomingTransferRequest.value!!)

        // done never returns true, so this idles the main looper for the full three seconds,
        // giving any late send time to show.
        idleFor(3_000) { false }
        // Names starting with a dot are ignored; no other file may have arrived.
        assertEquals(emptyList<String>(), downloads.list().orEmpty().filterNot { it.startsWith(".") })
        // No further offer is pending and progress has been cleared.
        assertNull(repository.incomingTransferRequest.value)
        assertNull(viewModel.uiState.value.transferProgress)
    }

    /** Runs the main looper (the view model's dispatcher) until [done] or [millis] have passed. */
    private fun idleFor(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        // Returns without failing at the deadline; the caller's asserts decide the outcome.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
