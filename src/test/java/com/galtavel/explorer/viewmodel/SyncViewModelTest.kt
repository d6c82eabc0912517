package com.galtavel.explorer.viewmodel

import android.os.Looper
import androidx.compose.ui.graphics.asAndroidBitmap
import com.galtavel.explorer.model.HotspotState
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.repository.SyncRepository
import com.galtavel.explorer.repository.createPlatformFileRepository
import com.galtavel.explorer.repository.createPlatformSyncRepository
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Assert.assertEquals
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
        System.setProperty("explorer.lan.address", "127.0.0.1")
        AndroidContextProvider.context = RuntimeEnvironment.getApplication()
        repository = createPlatformSyncRepository(createPlatformFileRepository())
    }

    @After
    fun shutdown() {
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
        shadowOf(Looper.getMainLooper()).idle()

        val qr = viewModel.getQrCodeBitmap(1)!!.asAndroidBitmap()
        val image = BufferedImage(qr.width, qr.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until qr.height) for (x in 0 until qr.width) image.setRGB(x, y, qr.getPixel(x, y))
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "camera.png")
        ImageIO.write(image, "png", photo)
        System.setProperty("explorer.camera.image", photo.path)

        viewModel.scanQrCode()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Joining hotspot \"Galtavel-AP\"...", viewModel.uiState.value.scannedNotice)
    }
}
