/*
 * Keeps one SyncUiState flow for the sync screen, fed by SyncRepository and changed by user
 * actions. The init block copies the repository's flows into that state and starts discovery.
 * Actions then go back to the repository: discovery, incoming requests, sends to one or many
 * peers, hotspot and Web Drop URLs, QR handling and clipboard sends. Sends run as children of
 * sendJobs, so cancelCurrentTransfer can stop them together. The scope's job parents both the
 * collectors and sendJobs, so shutdown stops all of them.
 */
package com.galtavel.explorer.viewmodel

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.TransferProgress
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.repository.SyncRepository
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.sync.QrUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * All collectors and sends launch in scope, which defaults to the main dispatcher. With no
 * fileRepository, delete-after-send is turned off and openReceivedFile does nothing.
 */
class SyncViewModel(
    private val syncRepository: SyncRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
    /** Used to delete sent files from local storage after a successful transfer (move semantics). */
    private val fileRepository: FileRepository? = null
) {
    /**
     * Repository values are read once here. Later, deviceName follows its collector, the PIN
     * changes only through regeneratePin, and the URLs and IP are refreshed by the hotspotState
     * collector, refreshWebDropUrl and toggleWebDropQr.
     */
    private val _uiState = MutableStateFlow(SyncUiState(
        deviceName = syncRepository.deviceName.value,
        myDevicePin = syncRepository.myDevicePin,
        webDropUrl = syncRepository.getHotspotShareUrl(),
        deviceIp = syncRepository.localIp,
        localDeviceUid = syncRepository.deviceUuid
    ))
    val uiState: StateFlow<SyncUiState> = _uiState.asStateFlow()

    /** Parent of the running sends, so cancelCurrentTransfer can stop them together. */
    private var sendJobs = Job(scope.coroutineContext[Job])

    /**
     * The seven collectors run until the scope is cancelled. Discovery starts last, so peers are
     * searched for as soon as the view model exists.
     */
    init {
        scope.launch {
            syncRepository.deviceName.collect { newName ->
                _uiState.update { it.copy(deviceName = newName) }
            }
        }
        scope.launch {
            syncRepository.discoveredPeers.collect { peers ->
                _uiState.update { it.copy(peers = peers) }
            }
        }
        scope.launch {
            syncRepository.lastReceivedFile.collect { received ->
                _uiState.update { it.copy(lastReceivedFile = received) }
            }
        }
        scope.launch {
            // Recalculate share URL when the shared file changes
            syncRepository.activeHotspotFile.collect { file ->
                val url = if (file != null) syncRepository.getHotspotShareUrl() else ""
                // When sharing stops, the URL is reset to empty rather than kept.
                _uiState.update { it.copy(activeHotspotFile = file, hotspotShareUrl = url) }
            }
        }
        scope.launch {
            syncRepository.incomingTransferRequest.collect { request ->
                _uiState.update { it.copy(incomingRequest = request) }
            }
        }
        // Each emission replaces errorMessage with the hotspot state's own, so it overwrites
        // messages set elsewhere, such as the clipboard or startActivity errors.
        scope.launch {
            // Recalculate IP whenever hotspot state changes so it is fresh
            syncRepository.hotspotState.collect { state ->
                val freshUrl = syncRepository.getHotspotShareUrl()
                _uiState.update {
                    it.copy(
                        hotspotShareUrl = if (it.activeHotspotFile != null) freshUrl else it.hotspotShareUrl,
                        webDropUrl = freshUrl,
                        deviceIp = syncRepository.localIp,
                        hotspotState = state,
                        errorMessage = state.errorMessage
                    )
                }
            }
        }
        scope.launch {
            // Null emissions are skipped, so the last progress stays until clearTransferProgress
            // or cancelCurrentTransfer clears it.
            syncRepository.incomingTransferProgress.collect { progress ->
                if (progress != null) {
                    _uiState.update { it.copy(transferProgress = progress) }
                }
            }
        }
        startDiscovery()
    }

    /**
     * Acts on the request held in state; with none pending, nothing happens. trustDevice is passed
     * to the repository unchanged.
     */
    fun acceptIncomingTransfer(trustDevice: Boolean = false) {
        _uiState.value.incomingRequest?.let { request ->
            syncRepository.acceptIncomingTransfer(request, trustDevice)
        }
    }

    fun declineIncomingTransfer() {
        _uiState.value.incomingRequest?.let { request ->
            syncRepository.declineIncomingTransfer(request)
        }
    }

    fun updateDeviceName(newName: String) {
        syncRepository.updateDeviceName(newName)
    }

    fun regeneratePin() {
        // The PIN has no collector, so state takes the returned value directly.
        val newPin = syncRepository.regenerateDevicePin()
        _uiState.update { it.copy(myDevicePin = newPin) }
    }

    fun startDiscovery() {
        _uiState.update { it.copy(isDiscovering = true) }
        syncRepository.startDiscovery()
    }

    fun stopDiscovery() {
        // Peers are cleared here at once instead of waiting for the repository's peer flow.
        _uiState.update { it.copy(isDiscovering = false, peers = emptyList()) }
        syncRepository.stopDiscovery()
    }

    fun toggleDiscovery() {
        if (_uiState.value.isDiscovering) {
            stopDiscovery()
        } else {
            startDiscovery()
        }
    }

    fun onManualIpChanged(ip: String) {
        _uiState.update { it.copy(manualIp = ip) }
    }

    fun addManualPeer() {
        // Blank or whitespace-only input is ignored and left in the field. The field is cleared
        // only after a peer is added, and this path passes no port.
        val ip = _uiState.value.manualIp.trim()
        if (ip.isNotEmpty()) {
            syncRepository.addManualPeer(ip)
            _uiState.update { it.copy(manualIp = "") }
        }
    }

    fun setFileToSend(file: FileItem?) {
        _uiState.update { it.copy(activeSendFile = file) }
    }

    /** Web peers (ids ending in ":web") are browser clients; sources are never deleted for them. */
    private fun isWebPeer(peer: PeerDevice): Boolean = peer.id.endsWith(":web") || peer.name.contains("(Web)")

    /**
     * @param deleteSourceAfterTransfer After a successful send, remove the file from this device.
     * Not applied to web peers.
     */
    fun sendFileToPeer(peer: PeerDevice, file: FileItem, deleteSourceAfterTransfer: Boolean = false) {
        sendMultipleFilesToPeer(peer, listOf(file), deleteSourceAfterTransfer)
    }

    /**
     * Sends multiple files to one peer sequentially.
     * Optionally deletes sources after a successful send.
     */
    fun sendMultipleFilesToPeer(peer: PeerDevice, files: List<FileItem>, deleteSourceAfterTransfer: Boolean = false) {
        // An empty list returns before any coroutine is launched.
        if (files.isEmpty()) return
        // Decided once for the whole batch: deletion needs the request, a non-web peer and a
        // repository.
        val allowDeleteSources = deleteSourceAfterTransfer && !isWebPeer(peer) && fileRepository != null
        // Launching under sendJobs lets cancelCurrentTransfer stop the remaining files.
        scope.launch(sendJobs) {
            var removed = 0
            // Files go one after another. A failed send does not stop the loop; it only skips that
            // file's deletion.
            files.forEach { file ->
                val ok = syncRepository.sendFile(peer, file.path) { progress ->
                    _uiState.update { it.copy(transferProgress = progress) }
                }
                if (ok && allowDeleteSources) {
                    // A delete that throws counts as not deleted, so the loop continues with the
                    // next file.
                    val deleted = try {
                        fileRepository?.deleteFile(file.path) == true
                    } catch (e: Exception) {
                        false
                    }
                    if (deleted) {
                        // Bumping sourceFilesVersion once per removed file tells observers that
                        // the local listing changed. The move message is set only when a progress
                        // value exists.
                        removed++
                        _uiState.update { st ->
                            st.copy(
                                transferProgress = st.transferProgress?.copy(
                                    errorMessage = "Moved to ${peer.name} (removed from this device)"
                                ),
                                sourceFilesVersion = st.sourceFilesVersion + 1
                            )
                        }
                    }
                }
            }
            // With several removals, the last per-file message is replaced by a total. For
            // example, 3 removed files give "Moved 3 files to …", while a single removal keeps the
            // per-file text.
            if (removed > 1) {
                _uiState.update { st ->
                    st.copy(
                        transferProgress = st.transferProgress?.copy(
                            errorMessage = "Moved $removed files to ${peer.name} (removed from this device)"
                        )
                    )
                }
            }
        }
    }

    /**
     * Send multiple files to multiple peers.
     *
     * - Single peer  → delegates to sequential sendMultipleFilesToPeer.
     * - Multiple peers → sends the full file list to every peer **in parallel**, one
     *   coroutine per peer, and updates [SyncUiState.transferProgress] after each
     *   individual file transfer.
     *
     * With [deleteSourceAfterTransfer], a file is removed from this device only when every peer
     * received it successfully; it is never applied when any peer is a web peer.
     */
    fun sendFilesToMultiplePeers(peers: List<PeerDevice>, files: List<FileItem>, deleteSourceAfterTransfer: Boolean = false) {
        if (peers.isEmpty() || files.isEmpty()) return
        // One peer takes the sequential path, so progress there comes from sendFile's callback
        // instead of transfer counts.
        if (peers.size == 1) {
            sendMultipleFilesToPeer(peers.first(), files, deleteSourceAfterTransfer)
            return
        }

        // A single web peer among the targets turns deletion off for every peer.
        val allowDeleteSources = deleteSourceAfterTransfer && peers.none { isWebPeer(it) } && fileRepository != null
        // For example, files a.txt, b.txt and c.txt show as "a.txt (+2 more)".
        val displayName = if (files.size == 1) files.first().name else "${files.first().name} (+${files.size - 1} more)"
        // Progress here counts transfers, not bytes: bytesTransferred and totalBytes hold transfer
        // counts. For example, 3 peers and 4 files give a total of 12.
        val totalWork = peers.size * files.size
        // Set before launching, so the UI shows 0 of totalWork at once.
        _uiState.update {
            it.copy(
                transferProgress = TransferProgress(
                    fileName = displayName,
                    bytesTransferred = 0L,
                    totalBytes = totalWork.toLong(),
                    errorMessage = "Sending ${files.size} file(s) to ${peers.size} devices..."
                )
            )
        }

        scope.launch(sendJobs) {
            // The counters are atomic because the peer coroutines run in parallel on IO threads.
            val completedFiles = AtomicInteger(0)
            // Entry i counts the peers that received files[i], so deletion can check each file on
            // its own.
            val fileSuccessCounts = Array(files.size) { AtomicInteger(0) }
            // One async per peer; within a peer, files are sent in list order.
            val perPeerSuccess = peers.map { peer ->
                async(Dispatchers.IO) {
                    var peerOk = true
                    files.forEachIndexed { fileIndex, file ->
                        val ok = syncRepository.sendFile(peer, file.path) { }
                        // A failed file marks the peer as failed, but its later files are still
                        // tried.
                        if (!ok) {
                            peerOk = false
                        } else {
                            fileSuccessCounts[fileIndex].incrementAndGet()
                        }
                        // Every attempt is counted, success or failure, so done always reaches
                        // totalWork.
                        val done = completedFiles.incrementAndGet()
                        _uiState.update {
                            it.copy(
                                transferProgress = TransferProgress(
                                    fileName = displayName,
                                    bytesTransferred = done.toLong(),
                                    totalBytes = totalWork.toLong(),
                                    errorMessage = "Sending to ${peers.size} devices ($done/$totalWork transfers done)..."
                                )
                            )
                        }
                    }
                    // True only if every file reached this peer.
                    peerOk
                }
            }.awaitAll()

            var removedFromSource = 0
            if (allowDeleteSources) {
                files.forEachIndexed { index, file ->
                    if (fileSuccessCounts[index].get() == peers.size) {
                        val deleted = try {
                            fileRepository?.deleteFile(file.path) == true
                        } catch (e: Exception) {
                            false
                        }
                        if (deleted) {
                            removedFromSource++
                        }
                    }
                }
            }
            // One version bump covers the whole batch.
            if (removedFromSource > 0) {
                _uiState.update { it.copy(sourceFilesVersion = it.sourceFilesVersion + 1) }
            }

            // succeeded and failed count peers, not files.
            val succeeded = perPeerSuccess.count { it }
            val failed = perPeerSuccess.size - succeeded
            // The bar is shown full even when some transfers failed.
            val doneFiles = totalWork.toLong()
            // isCompleted requires every peer to succeed. isError is set only when no peer succeeded,
            // so a partial result has neither flag.
            _uiState.update {
                it.copy(
                    transferProgress = TransferProgress(
                        fileName = displayName,
                        bytesTransferred = doneFiles,
                        totalBytes = doneFiles,
                        isCompleted = failed == 0,
                        isError = failed > 0 && succeeded == 0,
                        errorMessage = when {
                            // The move text needs at least one removed file and no failed peer.
                            // For example, 3 peers with 1 failure give "Sent to 2/3 devices (1
                            // failed; source kept)".
                            removedFromSource > 0 && failed == 0 ->
                                "Moved $removedFromSource file(s) to ${succeeded}/${peers.size} devices (removed from this device)!"
                            failed == 0 -> "Sent to ${succeeded}/${peers.size} devices!"
                            else -> "Sent to ${succeeded}/${peers.size} devices (${failed} failed; source kept)"
                        }
                    )
                )
            }
        }
    }

    fun toggleWebDropQr() {
        val willShow = !_uiState.value.isWebDropQrVisible
        // The URL is refreshed on every toggle, whether the QR is being shown or hidden.
        val freshUrl = syncRepository.getHotspotShareUrl()
        _uiState.update { 
            it.copy(
                webDropUrl = freshUrl,
                isWebDropQrVisible = willShow
            )
        }
    }

    fun refreshWebDropUrl() {
        val freshUrl = syncRepository.getHotspotShareUrl()
        // Does the same refresh as the hotspotState collector, but leaves hotspotState and
        // errorMessage alone.
        _uiState.update {
            it.copy(
                hotspotShareUrl = if (it.activeHotspotFile != null) freshUrl else it.hotspotShareUrl,
                webDropUrl = freshUrl,
                deviceIp = syncRepository.localIp
            )
        }
    }

    fun shareFileViaHotspot(file: FileItem) {
        // The state changes through the activeHotspotFile collector, not here.
        syncRepository.setHotspotFile(file)
    }

    fun clearHotspotShare() {
        syncRepository.setHotspotFile(null)
    }

    fun clearTransferProgress() {
        _uiState.update { it.copy(transferProgress = null) }
    }

    // Hotspot Methods
    fun startHotspot() {
        syncRepository.startHotspot()
    }

    fun stopHotspot() {
        syncRepository.stopHotspot()
    }

    fun openHotspotSettings() {
        syncRepository.openHotspotSettings()
    }

    fun scanQrCode() {
        // On Android, the scanner result goes to handleScannedQr. Elsewhere, the manual input
        // panel is shown instead.
        if (DevicePlatform.detectCurrent() == DevicePlatform.ANDROID) {
            syncRepository.scanQrCode { res -> handleScannedQr(res) }
        } else {
            // Other platforms: show manual input
            _uiState.update { it.copy(isManualQrInputVisible = true) }
        }
    }

    fun handleScannedQr(raw: String) {
        val trimmed = raw.trim()
        
        // Try WIFI: QR format
        val wifi = QrUtils.parseWifiQr(trimmed)
        if (wifi != null) {
            _uiState.update { 
                it.copy(
                    scannedWifi = null,
                    scannedNotice = "Joining hotspot \"${wifi.ssid}\"...",
                    isManualQrInputVisible = false
                )
            }
            // Joins at once and clears scannedWifi, so connectToScannedWifi has nothing to act on
            // after this path.
            syncRepository.connectToWifi(wifi.ssid, wifi.password)
            return
        }

        // Try host:port
        val peerInfo = QrUtils.extractHostAndPort(trimmed)
        if (peerInfo != null) {
            // This call passes the port taken from the QR, unlike addManualPeer.
            syncRepository.addManualPeer(peerInfo.first, peerInfo.second)
            _uiState.update { 
                it.copy(
                    scannedNotice = "Discovered peer at ${peerInfo.first}:${peerInfo.second}!",
                    isManualQrInputVisible = false
                )
            }
            return
        }

        // Fallback: show scanned content as a message
        _uiState.update { 
            it.copy(
                scannedNotice = "Scanned: $trimmed",
                isManualQrInputVisible = false
            )
        }
    }

    fun connectToScannedWifi() {
        // Does nothing when no network is pending; the pending network is cleared after
        // connecting.
        val wifi = _uiState.value.scannedWifi ?: return
        syncRepository.connectToWifi(wifi.ssid, wifi.password)
        _uiState.update { it.copy(scannedWifi = null) }
    }

    fun dismissScannedWifi() {
        _uiState.update { it.copy(scannedWifi = null) }
    }

    fun dismissScannedNotice() {
        _uiState.update { it.copy(scannedNotice = null) }
    }

    fun showManualQrInput(show: Boolean) {
        _uiState.update { it.copy(isManualQrInputVisible = show) }
    }

    /** Restarts discovery; isScanning holds while the search runs. */
    fun refreshPeers() {
        // The flag clears after a fixed 5 s, however long discovery runs. Each call starts its own
        // timer: calls at 0 s and 3 s clear the flag at 5 s.
        _uiState.update { it.copy(isScanning = true) }
        startDiscovery()
        scope.launch {
            delay(5_000L)
            _uiState.update { it.copy(isScanning = false) }
        }
    }

    /**
     * Stops the sends under way and clears their progress. A file whose upload has begun may finish
     * in the background; one still waiting for the peer's answer is not sent.
     */
    fun cancelCurrentTransfer() {
        // A cancelled Job cannot parent new coroutines, so a fresh child of the scope's job
        // replaces it.
        sendJobs.cancel()
        sendJobs = Job(scope.coroutineContext[Job])
        // activeSendFile is cleared along with the progress.
        _uiState.update { it.copy(transferProgress = null, activeSendFile = null) }
    }

    fun openReceivedFile(file: FileItem) {
        // Does nothing when no fileRepository was given.
        fileRepository?.openFile(file.path)
    }

    fun clearLastReceivedFile() {
        _uiState.update { it.copy(lastReceivedFile = null) }
    }

    /** SSID and passphrase of the hotspot this device hosts; both empty when it hosts none. */
    fun getHotspotCredentials(): Pair<String, String> =
        _uiState.value.hotspotState.let { it.ssid to it.passphrase }

    /**
     * Step 1 ("Join Wi-Fi") encodes the hotspot's WIFI: payload, step 2 ("Open Page") the share
     * URL. Null when the step has nothing to encode.
     */
    fun getQrCodeBitmap(step: Int): ImageBitmap? {
        // Step 1 uses the WIFI: payload. Step 2, or any other number, uses webDropUrl.
        val content = if (step == 1) _uiState.value.hotspotState.qrPayload else _uiState.value.webDropUrl
        if (content.isBlank()) return null
        // The matrix's own width and height size the pixel array below.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 512, 512)
        // Row-major order: x is i % width and y is i / width. With width 512, i = 1025 gives x =
        // 1, y = 2.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888).asImageBitmap()
    }

    fun openWifiSettings() {
        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    /** Opens the peer's own page in the browser; its Web Drop page lists the files it shares. */
    fun browsePeer(peer: PeerDevice, fileRepository: FileRepository) {
        // The URL is built from the peer's host and port.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://${peer.host}:${peer.port}/")))
    }

    /** Sends the clipboard text, as a text file, to one peer. */
    fun sendClipboardTo(peer: PeerDevice) {
        // When the clipboard is empty, clipboardAsFile has already set errorMessage, so this just
        // returns.
        val clip = clipboardAsFile() ?: return
        sendMultipleFilesToPeer(peer, listOf(clip))
    }

    /** Sends the files, and with includeClipboard the clipboard text as a text file, to every peer. */
    fun sendFiles(peers: List<PeerDevice>, files: List<FileItem>, includeClipboard: Boolean) {
        // An empty clipboard sets errorMessage, but the other files are still sent.
        val clip = if (includeClipboard) clipboardAsFile() else null
        // The clipboard file goes last. Deletion keeps its default of off, and a single peer takes
        // the sequential path.
        sendFilesToMultiplePeers(peers, files + listOfNotNull(clip))
    }

    /** Writes the clipboard text to a file in the cache folder; null, with errorMessage set, when there is none. */
    private fun clipboardAsFile(): FileItem? {
        val context = AndroidContextProvider.context
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Only the first clip item is used, coerced to text.
        val text = clipboard?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()
        if (text.isNullOrEmpty()) {
            _uiState.update { it.copy(errorMessage = "Clipboard is empty") }
            return null
        }
        // The timestamp keeps repeated sends from overwriting each other. The file is not deleted
        // here.
        val file = File(context.cacheDir, "Clipboard_${System.currentTimeMillis()}.txt")
        file.writeText(text)
        return FileItem.fromFile(file)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. A failure to start
     * becomes errorMessage instead of an exception.
     */
    private fun startActivity(intent: Intent) {
        try {
            AndroidContextProvider.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            _uiState.update { it.copy(errorMessage = e.message ?: "No app can open this") }
        }
    }

    /**
     * The repository is shut down first. Cancelling the scope then stops the collectors, sends and
     * refresh timers, so this view model cannot launch new work afterwards.
     */
    fun shutdown() {
        syncRepository.shutdown()
        scope.cancel()
    }
}
