package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.TransferProgress
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.repository.SyncRepository
import com.galtavel.explorer.repository.createPlatformFileRepository
import com.galtavel.explorer.repository.createPlatformSyncRepository
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's own SyncServer, reached on loopback with the LAN setting on. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    /**
     * Created fresh in each setup; creating it is what starts the server the tests talk to.
     */
    private lateinit var repository: SyncRepository
    /**
     * The folder the repository stores accepted files in, taken from getDefaultDownloadPath so the
     * checks look in the same place.
     */
    private lateinit var downloadDir: File
    private val self = PeerDevice("127.0.0.1:8922", "This device", "127.0.0.1", 8922, DevicePlatform.ANDROID)

    @Before
    fun startServer() {
        // Set before the repository is created, so the server works with the loopback address.
        System.setProperty("explorer.lan.address", "127.0.0.1")
        // The context must be set before createPlatformFileRepository and
        // createPlatformSyncRepository run.
        AndroidContextProvider.context = RuntimeEnvironment.getApplication()
        val files = createPlatformFileRepository()
        downloadDir = File(files.getDefaultDownloadPath())
        repository = createPlatformSyncRepository(files)
        // Polls until a TCP connection succeeds, since the server may not be listening yet when
        // the repository is returned.
        waitFor("server up") { runCatching { Socket("127.0.0.1", 8922).close() }.isSuccess }
    }

    @After
    fun stopServer() {
        // Releases port 8922 so that the next test's server can bind it again.
        repository.shutdown()
    }

    @Test
    fun sentFileIsOfferedStoredOnAcceptAndSkippedAsDuplicateWhenSentAgain() = runBlocking {
        // 200,000 bytes, so the transfer spans many reads, in a pattern a truncated copy would not
        // match.
        val bytes = ByteArray(200_000) { (it * 31).toByte() }
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.bin").apply { writeBytes(bytes) }
        val client = SyncClient("Laptop", DevicePlatform.LINUX)

        // Runs on IO because sendFile blocks until the request is accepted, and this thread has to
        // do the accepting.
        val first = async(Dispatchers.IO) { client.sendFile(self, photo) {} }
        waitFor("incoming request") { repository.incomingTransferRequest.value != null }
        val request = repository.incomingTransferRequest.value!!
        assertEquals("photo.bin", request.fileName)
        assertEquals("Laptop", request.senderName)
        // The request reports the sender's name, the file name and the full size before any data
        // is stored.
        assertEquals(bytes.size.toLong(), request.fileSize)
        repository.acceptIncomingTransfer(request)
        assertTrue(first.await())
        assertArrayEquals(bytes, File(downloadDir, "photo.bin").readBytes())
        // After accepting, the repository exposes the stored file as lastReceivedFile.
        assertEquals(File(downloadDir, "photo.bin").path, repository.lastReceivedFile.value?.path)

        val progress = mutableListOf<TransferProgress>()
        // Sent again without any accept, this call still returns true: the server recognises the
        // same file and skips it.
        assertTrue(client.sendFile(self, photo) { progress += it })
        assertTrue(progress.last().isCompleted)
        // The skip shows up as a completed transfer whose message starts with "Skipped".
        assertTrue(progress.last().errorMessage!!.startsWith("Skipped"))
        // The folder still holds only the one photo.bin, with no renamed second copy.
        assertEquals(listOf("photo.bin"), storedFiles())
    }

    @Test
    fun declinedFileIsAnsweredWith403AndNotStored() = runBlocking {
        val note = File(RuntimeEnvironment.getApplication().cacheDir, "note.txt").apply { writeText("hello") }
        val progress = mutableListOf<TransferProgress>()

        val sent = async(Dispatchers.IO) { SyncClient("Laptop", DevicePlatform.LINUX).sendFile(self, note) { progress += it } }
        waitFor("incoming request") { repository.incomingTransferRequest.value != null }
        // Declining answers the waiting sender, which then ends with a failure.
        repository.declineIncomingTransfer(repository.incomingTransferRequest.value!!)

        assertFalse(sent.await())
        // The last progress entry carries the decline message, which names "This device", the name
        // given in self.
        assertEquals("Transfer declined by This device", progress.last().errorMessage)
        assertEquals(emptyList<String>(), storedFiles())
    }

    @Test
    fun webDropPageUploadPollAndDownload() {
        // The name set here must appear in the page served at "/".
        repository.updateDeviceName("Kitchen Tablet")
        val page = http("GET", "/")
        assertEquals(200, page.first)
        assertTrue(page.second.decodeToString().contains("Kitchen Tablet"))

        // A plain POST body with an X-Filename header is stored in the download folder under that
        // name.
        val upload = http("POST", "/transfer", "from browser".toByteArray(), mapOf("X-Filename" to "drop.txt"))
        assertEquals(200, upload.first)
        assertEquals("from browser", File(downloadDir, "drop.txt").readText())

        val shared = File(RuntimeEnvironment.getApplication().cacheDir, "shared file.txt").apply { writeText("for the browser") }
        // Offers one file to browsers; /poll then lists it.
        repository.setHotspotFile(FileItem.fromFile(shared))
        val poll = http("GET", "/poll").second.decodeToString()
        // The reported size of 15 is the length of "for the browser".
        assertEquals("{\"hasFiles\":true,\"files\":[{\"name\":\"shared file.txt\",\"size\":15}]}", poll)
        // The name is URL-encoded, with %20 for the space, and must match the offered file's name.
        val download = http("GET", "/download?name=shared%20file.txt")
        assertEquals(200, download.first)
        assertEquals("for the browser", download.second.decodeToString())
    }

    @Test
    fun announceDatagramOnLoopbackAddsThePeer() {
        // Discovery must be started before the datagram is sent, or nothing is listening on port
        // 8923.
        repository.startDiscovery()
        // The fields are separated by "|"; the assertions below check the name, platform, port and
        // host read from them.
        val announce = "OMNIFILES|ANNOUNCE|Desk PC|WINDOWS|8930|127.0.0.1|peer-uuid".toByteArray()
        // Bound to port 0 on loopback, so the system picks any free port to send from.
        DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).use {
            it.send(DatagramPacket(announce, announce.size, InetAddress.getLoopbackAddress(), 8923))
        }
        // The peer shows up asynchronously, so the test waits for it before reading the list.
        waitFor("peer listed") { repository.discoveredPeers.value.any { it.name == "Desk PC" } }
        val peer = repository.discoveredPeers.value.single { it.name == "Desk PC" }
        assertEquals("127.0.0.1", peer.host)
        assertEquals(8930, peer.port)
        assertEquals(DevicePlatform.WINDOWS, peer.platform)
    }

    private fun storedFiles(): List<String> =
        downloadDir.listFiles().orEmpty().map { it.name }.filterNot { it.startsWith(".") }.sorted()

    private fun http(method: String, path: String, body: ByteArray? = null, headers: Map<String, String> = emptyMap()): Pair<Int, ByteArray> {
        val conn = URL("http://127.0.0.1:8922$path").openConnection() as HttpURLConnection
        conn.requestMethod = method
        headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
        if (body != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body) }
        }
        val code = conn.responseCode
        // Error codes from 400 up must be read from errorStream, since inputStream throws for
        // them.
        return code to (if (code < 400) conn.inputStream else conn.errorStream).use { it.readBytes() }
    }

    /**
     * Polls every 50 ms and fails with an IllegalStateException naming what it waited for once 15
     * seconds have passed.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }
}
