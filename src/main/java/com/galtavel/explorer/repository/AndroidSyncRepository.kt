/*
 * Runs the Android side of peer-to-peer file sharing: it owns a SyncServer that is started at
 * construction, a UdpDiscovery responder, NSD registration and discovery, and a SyncClient for
 * outgoing sends, and it publishes their results through StateFlows. Every peer source passes
 * through onPeerFound, which merges into one shared list. These sources are UDP replies, NSD
 * resolutions, the ARP scan of hotspot clients, server callbacks and manual entry. The calls pair
 * up: startDiscovery brings up the multicast lock, UDP and NSD, and stopDiscovery tears them down
 * together with any hotspot and clears the list. shutdown also stops the server and cancels the
 * shared IO scope. Wake and Wi-Fi locks are held while a transfer is running and released when it
 * completes or fails. The class also starts a local-only hotspot and joins Wi-Fi networks.
 */
package com.galtavel.explorer.repository

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.HotspotState
import com.galtavel.explorer.model.IncomingTransferRequest
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.TransferProgress
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.sync.NetworkUtils
import com.galtavel.explorer.sync.SyncClient
import com.galtavel.explorer.sync.SyncServer
import com.galtavel.explorer.sync.UdpDiscovery
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.io.File
import java.net.Inet4Address
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

/**
 * Android implementation of SyncRepository; fileRepository is used only to supply the server's
 * download directory. Construction already reads SharedPreferences and starts the server, so
 * AndroidContextProvider.context must be usable before an instance is created.
 */
class AndroidSyncRepository(
    private val fileRepository: FileRepository
) : SyncRepository {

    /**
     * Read from AndroidContextProvider on every access rather than cached, so each system-service
     * lookup uses whatever context the provider holds at that moment.
     */
    private val context: Context
        get() = AndroidContextProvider.context

    /**
     * Creates the partial wake lock and the Wi-Fi lock lazily on first use and then acquires both.
     * Each lock has its own try block, so a failure with one still lets the other be taken. The
     * server calls this on every in-progress update, so it must tolerate repeated calls.
     */
    private fun acquireTransferWakeLock() {
        try {
            if (wakeLock == null) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                wakeLock = powerManager?.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "OmniFiles:TransferWakeLock"
                )
                // Not reference counted: many acquire calls followed by a single release leave the
                // lock released, which matches the one release per finished transfer.
                wakeLock?.setReferenceCounted(false)
            }
            // The timed acquire lets the system drop the lock if no release ever arrives; a
            // repeated call acquires again with a fresh timeout.
            wakeLock?.acquire(30 * 60 * 1000L) // 30 minutes max wake lock duration
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (wifiLock == null) {
                val appContext = context.applicationContext
                val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                // API 29 (Q) and later get the low-latency mode; older versions fall back to the
                // deprecated high-performance mode.
                wifiLock = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    wifiManager?.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "OmniFiles:TransferWifiLock")
                } else {
                    @Suppress("DEPRECATION")
                    wifiManager?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "OmniFiles:TransferWifiLock")
                }
                wifiLock?.setReferenceCounted(false)
            }
            // This acquire has no timeout, so the Wi-Fi lock stays held until
            // releaseTransferWakeLock runs.
            wifiLock?.acquire()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Releases only locks that are currently held and swallows any error, because this runs from
     * finally blocks, progress callbacks and shutdown. The lock objects are kept, so a later
     * acquire reuses them.
     */
    private fun releaseTransferWakeLock() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {}
        try {
            if (wifiLock?.isHeld == true) {
                wifiLock?.release()
            }
        } catch (e: Exception) {}
    }

    /**
     * Shared IO scope for NSD resolution, the hotspot ARP scan and manual peer registration;
     * shutdown cancels it, and after that nothing more launched here runs.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * A new random value for each repository instance. It is advertised to UDP discovery and in
     * the NSD "uuid" attribute, and handleResolvedNsdService drops resolutions that carry it so
     * the device never lists itself.
     */
    override val deviceUuid: String = java.util.UUID.randomUUID().toString()

    // Discovered Peers
    private val _discoveredPeers = MutableStateFlow<List<PeerDevice>>(emptyList())
    /**
     * Merged peer list from every discovery source; stopDiscovery empties it.
     */
    override val discoveredPeers: StateFlow<List<PeerDevice>> = _discoveredPeers.asStateFlow()

    // Incoming File Stream Update
    private val _lastReceivedFile = MutableStateFlow<FileItem?>(null)
    /**
     * Set by the server's onFileReceived callback each time a file finishes arriving.
     */
    override val lastReceivedFile: StateFlow<FileItem?> = _lastReceivedFile.asStateFlow()

    private val _activeHotspotFile = MutableStateFlow<FileItem?>(null)
    /**
     * Kept in step with the server's activeSharedFile by setHotspotFile and by the web branch of
     * sendFile.
     */
    override val activeHotspotFile: StateFlow<FileItem?> = _activeHotspotFile.asStateFlow()

    private val _incomingTransferRequest = MutableStateFlow<IncomingTransferRequest?>(null)
    /**
     * Holds a pending request from the server until acceptIncomingTransfer or
     * declineIncomingTransfer sets it back to null.
     */
    override val incomingTransferRequest: StateFlow<IncomingTransferRequest?> =
        _incomingTransferRequest.asStateFlow()

    private val _incomingTransferProgress = MutableStateFlow<TransferProgress?>(null)
    /**
     * Latest progress of an incoming transfer; the same callback also drives the transfer locks.
     */
    override val incomingTransferProgress: StateFlow<TransferProgress?> =
        _incomingTransferProgress.asStateFlow()

    /**
     * isHosting here changes address selection in localIp, getWifiLinkIpv4, getHotspotShareUrl and
     * the socket-factory provider.
     */
    private val _hotspotState = MutableStateFlow(HotspotState())

    override val hotspotState: StateFlow<HotspotState> = _hotspotState.asStateFlow()

    /**
     * Non-null once onStarted has delivered a reservation; startHotspot returns early when it is
     * set and stopDiscovery uses it to decide whether to stop the hotspot.
     */
    private var hotspotReservation: WifiManager.LocalOnlyHotspotReservation? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null

    private fun getHotspotIp(): String {
        NetworkUtils.lanAddress?.let { return it }
        try {
            val interfaces = java.net.NetworkInterface.getNetworkInterfaces()
            if (interfaces != null) {
                val candidates = mutableListOf<Pair<String, String>>()

                while (interfaces.hasMoreElements()) {
                    val iface = interfaces.nextElement()
                    val name = iface.name.lowercase()
                    val addrs = iface.inetAddresses
                    while (addrs.hasMoreElements()) {
                        val addr = addrs.nextElement()
                        if (addr is java.net.Inet4Address && !addr.isLoopbackAddress && !addr.isLinkLocalAddress) {
                            // An address whose text form is null is skipped with the inner loop's
                            // continue; the other addresses of that interface are still checked.
                            val cleanIp = addr.hostAddress ?: continue
                            if (NetworkUtils.isValidLanIpv4(cleanIp)) {
                                candidates.add(name to cleanIp)
                            }
                        }
                    }
                }

                // Priority 1: standard software access point (AP) or mobile hotspot interface names
                val apIp = candidates.firstOrNull { it.first.startsWith("ap") || it.first.startsWith("softap") || it.first.startsWith("swlan") }
                // Interface names were lowercased when collected, so "AP0" and "ap0" both match
                // here.
                if (apIp != null) return apIp.second

                // Priority 2: standard active WLAN interface on hosting master
                val wlanIp = candidates.firstOrNull { it.first.startsWith("wlan") || it.first.startsWith("p2p") }
                if (wlanIp != null) return wlanIp.second

                // Fallback: any IP on the host
                if (candidates.isNotEmpty()) return candidates.first().second
            }
        } catch (e: Exception) {}

        // Fall back to ConnectivityManager link addresses
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                // This second pass has no name preference and returns the first acceptable IPv4
                // address on any network it lists.
                for (network in cm.allNetworks) {
                    val props = cm.getLinkProperties(network)
                    if (props != null) {
                        for (linkAddr in props.linkAddresses) {
                            val addr = linkAddr.address
                            if (addr is java.net.Inet4Address && !addr.isLoopbackAddress && !addr.isLinkLocalAddress) {
                                val ipStr = addr.hostAddress ?: continue
                                if (NetworkUtils.isValidLanIpv4(ipStr)) return ipStr
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        return "192.168.43.1" // Android hotspot default fallback
    }

    /**
     * Adds devices associated with our hotspot by reading the kernel ARP table. If the file is
     * missing or unreadable, or any error occurs, nothing is added and nothing is reported.
     */
    private fun detectHotspotClients() {
        try {
            val arpFile = java.io.File("/proc/net/arp")
            if (!arpFile.exists() || !arpFile.canRead()) return

            val hostIp = getHotspotIp()
            arpFile.forEachLine { line ->
                val parts = line.trim().split(Regex("\\s+"))
                // Rows are split on runs of whitespace; the first column is the IP, the third the
                // flags and the fourth the hardware address. Rows with fewer than four fields are
                // skipped.
                if (parts.size >= 4) {
                    val clientIp = parts[0]
                    val flag = parts[2] // 0x2 means reachable
                    val hwAddress = parts[3]

                    // With the LAN setting, rows for other addresses are ignored.
                    if (NetworkUtils.isValidLanIpv4(clientIp) &&
                        (NetworkUtils.lanAddress ?: clientIp) == clientIp &&
                        flag != "0x0" &&
                        hwAddress != "00:00:00:00:00:00" &&
                        clientIp != hostIp
                    ) {
                        onPeerFound(
                            PeerDevice(
                                id = "$clientIp:client",
                                name = "Connected Device ($clientIp)",
                                host = clientIp,
                                port = port,
                                platform = DevicePlatform.UNKNOWN,
                                candidateHosts = listOf(clientIp)
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * The private preferences file is looked up on each call; only the device name is stored in it
     * here.
     */
    private fun getPrefs(): SharedPreferences {
        return context.getSharedPreferences("omnifiles_prefs", Context.MODE_PRIVATE)
    }

    /**
     * A saved name takes precedence, then the device model, then the literal default. This
     * initializer runs before syncClient and the init block, which both read this value.
     */
    private var currentDeviceName = getPrefs().getString("device_name", null) ?: android.os.Build.MODEL ?: "Android Phone"

    // Observable Local Device Name
    private val _deviceName = MutableStateFlow(currentDeviceName)
    override val deviceName: StateFlow<String> = _deviceName.asStateFlow()

    /**
     * Trims the new name and ignores input that is empty after trimming, so "  Pixel  " becomes
     * "Pixel" and "   " changes nothing. The name is then applied to memory, the flow,
     * preferences, the running server and UDP. The NSD service name is built in startDiscovery, so
     * NSD keeps advertising the previous name until discovery is started again.
     */
    override fun updateDeviceName(newName: String) {
        val cleaned = newName.trim()
        if (cleaned.isEmpty()) return
        currentDeviceName = cleaned
        _deviceName.value = cleaned
        
        try {
            // apply() writes asynchronously; failures are ignored because the in-memory name is
            // already updated.
            getPrefs().edit().putString("device_name", cleaned).apply()
        } catch (e: Exception) {}
        
        // Update local servers to broadcast new name
        syncServer?.deviceName = cleaned
        udpDiscovery?.updateDeviceName(cleaned)
        // A new client is built because its sender name is fixed at construction; a send already
        // in progress keeps the client it started with.
        syncClient = SyncClient(cleaned, DevicePlatform.ANDROID)
    }

    /**
     * Replaced by updateDeviceName; sendFile and addManualPeer read the current instance at call
     * time.
     */
    private var syncClient = SyncClient(senderName = currentDeviceName, senderPlatform = DevicePlatform.ANDROID)

    // Control flags/objects
    private val serviceType = "_filehub._tcp"
    /**
     * This one port is used by the server, the UDP announcement, NSD registration, ARP-derived
     * peers, the fallback for resolved peers and the share URL.
     */
    private val port = 8922

    private var syncServer: SyncServer? = null
    private var udpDiscovery: UdpDiscovery? = null
    private var nsdManager: NsdManager? = null
    private var nsdDiscoveryListener: NsdManager.DiscoveryListener? = null
    private var nsdRegistrationListener: NsdManager.RegistrationListener? = null
    /**
     * Serialises NSD resolution, so only one resolveService call and its listener are outstanding
     * at a time.
     */
    private val nsdResolveMutex = kotlinx.coroutines.sync.Mutex()
    /**
     * Held from startDiscovery until stopDiscovery; without it the Wi-Fi stack may filter the
     * broadcast and multicast packets that UDP discovery and NSD depend on.
     */
    private var multicastLock: WifiManager.MulticastLock? = null
    /**
     * Callback from the latest requestNetwork; connectToWifi unregisters it before making a new
     * request.
     */
    private var wifiNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Installs NetworkUtils providers backed by this instance and starts the server at once, so
     * incoming transfers work even without discovery. UDP discovery is only constructed here;
     * startDiscovery starts it.
     */
    init {
        // Start Mobile Receiver Server & UDP Responder
        NetworkUtils.platformWifiIpProvider = {
            getWifiLinkIpv4()
        }
        // While hosting, this returns null so sockets use default routing over the hotspot.
        // Otherwise it returns the socket factory of the Wi-Fi or Ethernet network, which binds
        // sockets to that network even when another network is the default.
        NetworkUtils.platformSocketFactoryProvider = {
            if (_hotspotState.value.isHosting) {
                null
            } else {
                findActiveWifiNetwork()?.socketFactory
            }
        }
        syncServer = SyncServer(
            port = port,
            deviceName = currentDeviceName,
            platform = DevicePlatform.ANDROID,
            downloadDirProvider = {
                fileRepository.getDefaultDownloadPath()
            },
            onFileReceived = { receivedFile ->
                _lastReceivedFile.value = receivedFile
                // Trigger System MediaStore scan so newly received file appears instantly in Gallery/Downloads
                try {
                    android.media.MediaScannerConnection.scanFile(
                        context,
                        arrayOf(receivedFile.path),
                        null,
                        null
                    )
                } catch (e: Exception) { e.printStackTrace() }
            },
            onTransferRequested = { request ->
                _incomingTransferRequest.value = request
            },
            onPeerDiscovered = { peer ->
                onPeerFound(peer)
            },
            onTransferProgress = { progress ->
                _incomingTransferProgress.value = progress
                if (progress.isCompleted || progress.isError) {
                    // A finished or failed transfer releases both locks; every other update
                    // acquires them again, which does not stack because they are not reference
                    // counted.
                    releaseTransferWakeLock()
                } else {
                    acquireTransferWakeLock()
                }
            }
        )
        // Started here and stopped only by shutdown, so stopDiscovery leaves the server listening.
        syncServer?.start()

        // Start UDP Discovery
        udpDiscovery = UdpDiscovery(
            deviceName = currentDeviceName,
            platform = DevicePlatform.ANDROID,
            tcpPort = port,
            deviceUuid = deviceUuid,
            onPeerDiscovered = { peer -> onPeerFound(peer) }
        )
    }

    /**
     * The fallback PIN appears only when there is no server, which after construction happens only
     * after shutdown.
     */
    override val myDevicePin: String
        get() = syncServer?.devicePin ?: "000000"

    override val localIp: String
        get() {
            if (_hotspotState.value.isHosting) return getHotspotIp()
            val ourIp = syncServer?.getLocalIpAddress() ?: NetworkUtils.getLocalIpAddress()
            return if (ourIp == "127.0.0.1" || ourIp.startsWith("127.")) getHotspotIp() else ourIp
        }

    /**
     * MutableStateFlow.update retries on contention, so concurrent callbacks from server, UDP and
     * NSD threads cannot drop each other's peers.
     */
    private fun onPeerFound(peer: PeerDevice) {
        _discoveredPeers.update { currentList ->
            NetworkUtils.mergePeerIntoList(currentList, peer)
        }
    }

    /**
     * Returns the fallback PIN when no server exists.
     */
    override fun regenerateDevicePin(): String = syncServer?.regeneratePin() ?: "000000"

    /**
     * Trust is recorded by the sender's host address, not by a device id. The pending request is
     * cleared in every case so the prompt goes away.
     */
    override fun acceptIncomingTransfer(request: IncomingTransferRequest, trustDevice: Boolean) {
        if (trustDevice) {
            syncServer?.trustPeer(request.senderHost)
        }
        syncServer?.acceptTransfer(request.id, request.senderHost)
        _incomingTransferRequest.value = null
    }

    override fun declineIncomingTransfer(request: IncomingTransferRequest) {
        syncServer?.declineTransfer(request.id, request.senderHost)
        _incomingTransferRequest.value = null
    }

    /**
     * Refreshes isWifiConnected, takes the multicast lock, starts UDP and registers NSD again.
     * Because NSD is stopped first, a second call replaces the earlier registration and listeners
     * instead of adding more. NSD failures are only printed.
     */
    override fun startDiscovery() {
        // Check connection on startup or manual trigger
        val isWifi = isWifiConnected()
        _hotspotState.update { it.copy(isWifiConnected = isWifi) }

        // Hold multicast lock to let Android capture broadcast packets
        try {
            // A new lock object is created whenever there is none or the old one is not held.
            if (multicastLock == null || multicastLock?.isHeld == false) {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                multicastLock = wm?.createMulticastLock("OmniFilesMulticastLock")
                multicastLock?.setReferenceCounted(false)
                multicastLock?.acquire()
            }
        } catch (e: Exception) { e.printStackTrace() }

        udpDiscovery?.start()

        // Start native Android NSD service discovery
        try {
            // NsdManager rejects a listener that is still in use, so the old registration and
            // discovery are torn down before new listener objects are created.
            stopNsd()
            nsdManager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
            // The discovery listener skips services with exactly this name, and
            // handleResolvedNsdService strips the "Android-" prefix from names it shows.
            val serviceName = "Android-$currentDeviceName"
            // Read once here; the "ipv4" attribute is added only when this value is a valid LAN
            // address.
            val detectedIp = localIp

            // Register self
            val serviceInfo = NsdServiceInfo().apply {
                this.serviceName = serviceName
                this.serviceType = this@AndroidSyncRepository.serviceType
                this.port = this@AndroidSyncRepository.port
                // setAttribute throws on keys or values that DNS-SD TXT records cannot hold. The
                // catch keeps registration going with whatever attributes were already set before
                // the failure.
                try {
                    if (NetworkUtils.isValidLanIpv4(detectedIp)) {
                        setAttribute("ipv4", detectedIp)
                    }
                    setAttribute("name", currentDeviceName)
                    setAttribute("platform", "ANDROID")
                    setAttribute("uuid", deviceUuid)
                    setAttribute("port", port.toString())
                } catch (e: Exception) {}
            }

            val registrationListener = NsdRegistrationListener()
            nsdRegistrationListener = registrationListener
            // The registration listener ignores every outcome, so a failed registration is never
            // reported.
            nsdManager?.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)

            // Discover others
            val discoveryListener = NsdDiscoveryListener(
                localServiceName = serviceName,
                onResolveServiceBlock = { resolvedInfo -> resolveNsdServiceSafely(resolvedInfo) }
            )
            nsdDiscoveryListener = discoveryListener

            nsdManager?.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Runs one resolution at a time under the mutex. It returns early if NSD was stopped in the
     * meantime, and otherwise waits until the listener completes the deferred or 3000 ms pass.
     * With five services found together, the last can wait up to 15 s before its resolve starts.
     */
    private suspend fun resolveNsdServiceSafely(serviceInfo: NsdServiceInfo) {
        nsdResolveMutex.withLock {
            val nsdManager = this.nsdManager ?: return
            val deferred = CompletableDeferred<Unit>()
            val resolveListener = NsdResolveListener(deferred, this)
            
            try {
                nsdManager.resolveService(serviceInfo, resolveListener)
                withTimeoutOrNull(3000L) {
                    deferred.await()
                }
            } catch (e: Exception) {
                // Resolve failures are ignored
            }
        }
    }

    /**
     * Turns a resolved service into a PeerDevice using TXT attributes where present and the
     * service name otherwise. It returns without adding anything if the uuid is our own or no
     * usable IPv4 address is found.
     */
    private fun handleResolvedNsdService(resolved: NsdServiceInfo) {
        // Read attributes if supported
        var rawIp: String? = null
        var rawName: String? = null
        var rawPlatform: String? = null
        var rawUuid: String? = null

        try {
            // If reading the attributes throws, all raw values stay null; a missing uuid then
            // never matches our own, and name and platform come from the service name.
            val attributes = resolved.getAttributes()
            rawIp = attributes["ipv4"]?.let { String(it, Charsets.UTF_8) }
            rawName = attributes["name"]?.let { String(it, Charsets.UTF_8) }
            rawPlatform = attributes["platform"]?.let { String(it, Charsets.UTF_8) }
            rawUuid = attributes["uuid"]?.let { String(it, Charsets.UTF_8) }
        } catch (e: Exception) { }

        // Ignore self broadcast packets (matches by UUID)
        if (rawUuid == deviceUuid) return


        // Addresses are collected in a fixed order: the advertised ipv4 attribute first, then on
        // API 34 and later every resolved host address, then the single resolved host. The list
        // can contain repeats.
        val addressCandidates = mutableListOf<String>()
        rawIp?.let { if (it.isNotBlank()) addressCandidates.add(it) }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                resolved.hostAddresses.forEach { addr -> 
                    addr.hostAddress?.let { addressCandidates.add(it) }
                }
            } catch (e: Exception) {}
        }
        resolved.host?.let { host ->
            host.hostAddress?.let { addressCandidates.add(it) }
        }

        // NetworkUtils.pickBestPeerIpv4 chooses the host from the collected addresses; when it
        // returns null the service is ignored.
        val hostIp = NetworkUtils.pickBestPeerIpv4(addressCandidates) ?: return

        // Use the resolved port, falling back to our own
        var remotePort = if (resolved.port > 0) resolved.port else port

        // A non-blank TXT name takes precedence over the service name; the known platform prefixes
        // are then stripped. For example, with no TXT name and service "Win-Desk", the name
        // becomes "Desk" and the platform WINDOWS.
        val name = if (!rawName.isNullOrBlank()) rawName else resolved.serviceName
        val cleanName = name.removePrefix("Android-").removePrefix("Mac-").removePrefix("Win-")

        // valueOf needs the exact enum constant name, so any other spelling becomes UNKNOWN.
        // Without the attribute, the service-name checks run in order and the first match wins.
        val platform = if (!rawPlatform.isNullOrBlank()) {
            try { DevicePlatform.valueOf(rawPlatform) } catch (e: Exception) { DevicePlatform.UNKNOWN }
        } else {
            when {
                resolved.serviceName.contains("Win", ignoreCase = true) -> DevicePlatform.WINDOWS
                resolved.serviceName.contains("Mac", ignoreCase = true) -> DevicePlatform.MAC
                resolved.serviceName.contains("Android", ignoreCase = true) -> DevicePlatform.ANDROID
                else -> DevicePlatform.UNKNOWN
            }
        }

        // The id is "<ip>:<port>". candidateHosts keeps only what extractCleanIpv4 accepts, with
        // duplicates removed.
        val peer = PeerDevice(
            id = "$hostIp:$remotePort",
            name = if (cleanName.isNotEmpty()) cleanName else name,
            host = hostIp,
            port = remotePort,
            platform = platform,
            candidateHosts = addressCandidates.mapNotNull { NetworkUtils.extractCleanIpv4(it) }.distinct()
        )
        onPeerFound(peer)
    }

    /**
     * Tears down everything startDiscovery set up, plus any running hotspot, and clears the peer
     * list; the server keeps running.
     */
    override fun stopDiscovery() {
        // Tear down hotspot automatically if running when closing/scanning stops
        if (hotspotReservation != null) {
            stopHotspot()
        }

        udpDiscovery?.stop()

        try {
            if (multicastLock?.isHeld == true) {
                multicastLock?.release()
            }
            // Cleared so the next startDiscovery creates a fresh lock.
            multicastLock = null
        } catch (e: Exception) {}

        stopNsd()

        // Clear active peers for clean slate
        _discoveredPeers.value = emptyList()
    }

    /**
     * Order matters here: discovery and locks go first, then the server, and the scope is
     * cancelled last so no pending NSD or scan work outlives the repository.
     */
    override fun shutdown() {
        stopDiscovery()
        releaseTransferWakeLock()
        syncServer?.stop()
        syncServer = null
        scope.cancel()
    }

    /**
     * Each unregister call has its own try, so a failure in one does not skip the other. The
     * fields are cleared whatever happens, so the next startDiscovery starts from nothing.
     */
    private fun stopNsd() {
        try {
            nsdDiscoveryListener?.let { nsdManager?.stopServiceDiscovery(it) }
        } catch (e: Exception) {}
        nsdDiscoveryListener = null

        try {
            nsdRegistrationListener?.let { nsdManager?.unregisterService(it) }
        } catch (e: Exception) {}
        nsdRegistrationListener = null
        nsdManager = null
    }

    // --- Manual Mode ---

    override fun addManualPeer(host: String, port: Int) {
        // Uses the IPv4 form from extractCleanIpv4 when it yields one; otherwise the trimmed input
        // is kept as typed. The id and list entry therefore use the normalized value.
        val cleanIp = NetworkUtils.extractCleanIpv4(host)
        val normalizedHost = (cleanIp ?: host.trim())
        val peer = PeerDevice(
            id = "$normalizedHost:$port",
            name = "Device ($normalizedHost)",
            host = normalizedHost,
            port = port,
            platform = DevicePlatform.UNKNOWN,
            candidateHosts = listOf(normalizedHost)
        )
        // The peer is listed before registration is attempted, so it stays visible even if
        // registerWithPeer fails.
        onPeerFound(peer)
        // Register this device with the peer
        scope.launch {
            // The port parameter hides the field, so this call passes the peer's port and then,
            // through the qualified reference, our own server port.
            syncClient.registerWithPeer(normalizedHost, port, this@AndroidSyncRepository.port)
        }
    }

    // --- File Transfer routines ---

    override suspend fun sendFile(
        peer: PeerDevice,
        filePath: String,
        onProgress: (TransferProgress) -> Unit
    ): Boolean {
        // The locks are taken for the whole send; the finally block releases them on every exit,
        // including the early web return and exceptions.
        acquireTransferWakeLock()
        try {
            // Web peers are not pushed to. The file is staged as the server's shared file for the
            // browser to fetch, and success is reported at once.
            if (peer.id.endsWith(":web") || peer.name.contains("(Web)")) {
                val file = File(filePath)
                syncServer?.activeSharedFile = file
                _activeHotspotFile.value = FileItem.fromFile(file)
                // Progress reports completion with both byte counts equal to the file length; the
                // user message travels in errorMessage even though isCompleted is true.
                onProgress(
                    TransferProgress(
                        fileName = file.name,
                        bytesTransferred = file.length(),
                        totalBytes = file.length(),
                        isCompleted = true,
                        errorMessage = "Ready for ${peer.name}! Safari can download it now."
                    )
                )
                return true
            }

            val file = File(filePath)
            return syncClient.sendFile(
                peer = peer,
                file = file,
                onProgress = { progress ->
                    onProgress(progress)
                    if (progress.isCompleted || progress.isError) {
                        releaseTransferWakeLock()
                    }
                }
            )
        } finally {
            releaseTransferWakeLock()
        }
    }

    // --- Wireless Web Sharing ---

    override fun setHotspotFile(file: FileItem?) {
        // A null file clears both the flow and the server's shared file.
        _activeHotspotFile.value = file
        syncServer?.activeSharedFile = file?.path?.let { File(it) }
    }

    /**
     * A true result only means the request was submitted. The real outcome arrives later in the
     * main-looper callbacks, which update hotspotState. It returns true immediately if a
     * reservation already exists.
     */
    override fun startHotspot(): Boolean {
        if (hotspotReservation != null) {
            return true // Already running
        }

        // Marks the start and clears any earlier error before the request is made.
        _hotspotState.update { it.copy(isStarting = true, errorMessage = null) }

        try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            if (wm == null) {
                _hotspotState.update { it.copy(isStarting = false, errorMessage = "Wi-Fi service not available") }
                return false
            }

            // Start LocalOnlyHotspot
            wm.startLocalOnlyHotspot(object : WifiManager.LocalOnlyHotspotCallback() {
                // Keeps the reservation so stopHotspot can close it, then reads the network's
                // credentials. API 30 and later use softApConfiguration; older versions use the
                // deprecated wifiConfiguration.
                override fun onStarted(reservation: WifiManager.LocalOnlyHotspotReservation) {
                    super.onStarted(reservation)
                    hotspotReservation = reservation

                    var ssidRaw = "OmniFiles-Hotspot"
                    var passphraseRaw = ""

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val config = reservation.softApConfiguration
                        ssidRaw = config.ssid ?: ssidRaw
                        passphraseRaw = config.passphrase ?: ""
                    } else {
                        @Suppress("DEPRECATION")
                        val wifiConfig = reservation.wifiConfiguration
                        ssidRaw = wifiConfig?.SSID ?: ssidRaw
                        
                        @Suppress("DEPRECATION")
                        passphraseRaw = wifiConfig?.preSharedKey ?: ""
                    }

                    // Strips the quotes older APIs put around the SSID. For SSID "Spot" and
                    // passphrase "abc12345", the payload below is
                    // "WIFI:S:Spot;T:WPA;P:abc12345;;"; with no passphrase it is
                    // "WIFI:S:Spot;T:nopass;;".
                    ssidRaw = ssidRaw.trim('"')

                    // WiFi QR Code spec strings
                    // WIFI:T:WPA;S:<SSID>;P:<PASS>;;
                    val qrPayloadVal = if (passphraseRaw.isNotEmpty()) {
                        "WIFI:S:$ssidRaw;T:WPA;P:$passphraseRaw;;"
                    } else {
                        "WIFI:S:$ssidRaw;T:nopass;;"
                    }

                    // A fresh HotspotState replaces the old one, so fields not listed, including
                    // isWifiConnected and errorMessage, take HotspotState's defaults.
                    _hotspotState.value = HotspotState(
                        isHosting = true,
                        isStarting = false,
                        ssid = ssidRaw,
                        passphrase = passphraseRaw,
                        qrPayload = qrPayloadVal
                    )

                    // Look for clients already connected to the hotspot
                    scope.launch {
                        // A single scan right after start; devices that join later are not added
                        // by this call.
                        detectHotspotClients()
                    }
                }

                // Clears the reservation and credentials but keeps any errorMessage and
                // isWifiConnected value.
                override fun onStopped() {
                    super.onStopped()
                    hotspotReservation = null
                    _hotspotState.value = _hotspotState.value.copy(
                        isHosting = false,
                        isStarting = false,
                        ssid = "",
                        passphrase = "",
                        qrPayload = ""
                    )
                }

                // Maps the known failure codes to text and includes the raw code for others; the
                // suffix points the user to openHotspotSettings.
                override fun onFailed(reason: Int) {
                    super.onFailed(reason)
                    hotspotReservation = null
                    val errMsg = when (reason) {
                        ERROR_NO_CHANNEL -> "No Wi-Fi channel available"
                        ERROR_TETHERING_DISALLOWED -> "Tethering disallowed by device policy"
                        ERROR_INCOMPATIBLE_MODE -> "Wi-Fi is currently in use or tethering active"
                        else -> "Could not start automatic hotspot (code $reason)"
                    }
                    _hotspotState.value = _hotspotState.value.copy(
                        isHosting = false,
                        isStarting = false,
                        errorMessage = "$errMsg. Tap to open Hotspot Settings."
                    )
                }
            }, android.os.Handler(android.os.Looper.getMainLooper()))

            // The callback has only been registered here; onStarted or onFailed decides the final
            // state.
            return true
        } catch (e: SecurityException) {
            // A missing permission is reported through hotspotState and the call returns false.
            _hotspotState.update {
                it.copy(
                    isStarting = false,
                    errorMessage = "Permission required. Tap to open Hotspot Settings."
                )
            }
            return false
        } catch (e: Exception) {
            _hotspotState.update {
                it.copy(
                    isStarting = false,
                    errorMessage = e.message ?: "Failed to start hotspot"
                )
            }
            return false
        }
    }

    /**
     * Closes the reservation if one exists and resets the hosting fields the same way onStopped
     * does; stopDiscovery also calls this.
     */
    override fun stopHotspot() {
        try {
            hotspotReservation?.close()
        } catch (e: Exception) {}
        hotspotReservation = null
        _hotspotState.value = _hotspotState.value.copy(
            isHosting = false,
            isStarting = false,
            ssid = "",
            passphrase = "",
            qrPayload = ""
        )
    }

    /**
     * Tries the tethering settings action first and falls back to wireless settings if that cannot
     * be started. NEW_TASK is required because the context may not be an Activity.
     */
    override fun openHotspotSettings() {
        try {
            val intent = android.content.Intent("android.settings.TETHER_SETTINGS").apply {
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                // Fallback to standard Wireless Settings intent
                val fallbackIntent = android.content.Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS).apply {
                    flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(fallbackIntent)
            } catch (ex: Exception) {}
        }
    }

    override fun getHotspotShareUrl(): String {
        val ip = if (_hotspotState.value.isHosting) {
            getHotspotIp()
        } else {
            val ourIp = syncServer?.getLocalIpAddress() ?: NetworkUtils.getLocalIpAddress()
            val isBad = ourIp == "127.0.0.1" || ourIp.startsWith("127.")
            if (isBad) getHotspotIp() else ourIp
        }
        return "http://$ip:$port/"
    }

    /**
     * Scans only QR codes; a blank or missing result is dropped without a callback, and any
     * failure shows a toast asking for manual IP entry.
     */
    override fun scanQrCode(onResult: (String) -> Unit) {
        try {
            val options = GmsBarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
            val scanner = GmsBarcodeScanning.getClient(context, options)

            scanner.startScan()
                .addOnSuccessListener { barcode ->
                    val rawValue = barcode.rawValue
                    if (!rawValue.isNullOrBlank()) {
                        onResult(rawValue)
                    }
                }
                .addOnFailureListener { e ->
                    e.printStackTrace()
                    showToast(
                        context,
                        "Camera scanner unavailable: ${e.localizedMessage ?: "Please enter IP manually"}"
                    )
                }
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(
                context,
                "Could not start camera scanner: ${e.localizedMessage ?: "Please enter IP manually"}"
            )
        }
    }

    /**
     * Posts to the main looper so it can be called from IO threads and network callbacks.
     */
    private fun showToast(ctx: android.content.Context, message: String) {
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            android.widget.Toast.makeText(ctx, message, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the default network when it uses Wi-Fi or Ethernet. Otherwise it returns the first
     * such network in allNetworks, for example Wi-Fi that is connected while mobile data is the
     * default. Any error gives null.
     */
    private fun findActiveWifiNetwork(): Network? {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return null
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                val activeNetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                if (activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                    activeNetworkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
                ) {
                    return activeNetwork
                }
            }
            
            connectivityManager.allNetworks.firstOrNull { network ->
                val caps = connectivityManager.getNetworkCapabilities(network)
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * True if the platform finds a Wi-Fi or Ethernet network or NetworkUtils reports one.
     */
    private fun isWifiConnected(): Boolean {
        return findActiveWifiNetwork() != null || NetworkUtils.hasActiveWifiOrLan()
    }

    /**
     * Backs NetworkUtils.platformWifiIpProvider. While hosting it returns the hotspot address;
     * otherwise it returns the first IPv4 address on the Wi-Fi or Ethernet link that passes
     * isValidLanIpv4, or null.
     */
    private fun getWifiLinkIpv4(): String? {
        return try {
            if (_hotspotState.value.isHosting) return getHotspotIp()
            
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return null
            val network = findActiveWifiNetwork() ?: return null
            val linkProperties = connectivityManager.getLinkProperties(network) ?: return null
            linkProperties.linkAddresses
                .mapNotNull { linkAddress ->
                    val address = linkAddress.address
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        address.hostAddress?.takeIf { NetworkUtils.isValidLanIpv4(it) }
                    } else {
                        null
                    }
                }
                .firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Copies the password to the clipboard first, so every fallback to Wi-Fi settings leaves it
     * ready to paste. API 29 and later add a suggestion and also request the network through a
     * specifier; older versions add and enable a WifiConfiguration directly.
     */
    override fun connectToWifi(ssid: String, password: String) {
        // 1. Copy password to clipboard
        try {
            if (password.isNotEmpty()) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("Wi-Fi Password", password)
                clipboard?.setPrimaryClip(clip)
            }
        } catch (e: Exception) {}

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // 2. Add a network suggestion
            try {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val suggestion = android.net.wifi.WifiNetworkSuggestion.Builder()
                    .setSsid(ssid)
                    .apply {
                        if (password.isNotEmpty()) {
                            setWpa2Passphrase(password)
                        }
                    }
                    .setIsAppInteractionRequired(false)
                    .build()
                // The result code of addNetworkSuggestions is not checked; the specifier request
                // below runs either way.
                wm?.addNetworkSuggestions(listOf(suggestion))
            } catch (e: Exception) { e.printStackTrace() }

            // 3. Request the network through a network specifier
            try {
                val specifierBuilder = android.net.wifi.WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                if (password.isNotEmpty()) {
                    specifierBuilder.setWpa2Passphrase(password)
                }

                val specifier = specifierBuilder.build()
                // Removing the internet capability lets networks without internet access, such as
                // another phone's local hotspot, satisfy the request.
                val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build()

                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

                val networkCallback = object : ConnectivityManager.NetworkCallback() {
                    // Network callbacks arrive off the main thread, so the toast and the fresh
                    // discovery run are posted to the main looper.
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        android.os.Handler(android.os.Looper.getMainLooper()).post {
                            showToast(
                                context,
                                "Connected to $ssid! Path-tracking active."
                            )
                            startDiscovery() // Re-run discovery to scan the newly reachable network
                        }
                    }

                    // Called when the request cannot be met, for example if the user rejects it;
                    // the user is sent to Wi-Fi settings instead.
                    override fun onUnavailable() {
                        super.onUnavailable()
                        android.os.Handler(android.os.Looper.getMainLooper()).post {
                            showToast(
                                context,
                                "Auto-connect not authorized. Opening settings with password copied..."
                            )
                            openWifiSettingsWithClipboard(password)
                        }
                    }

                    override fun onLost(network: Network) {
                        super.onLost(network)
                        android.os.Handler(android.os.Looper.getMainLooper()).post {
                            showToast(context, "Lost connection to $ssid.")
                        }
                    }
                }

                // A new connect replaces the previous request, which is released here.
                wifiNetworkCallback?.let { runCatching { cm?.unregisterNetworkCallback(it) } }
                // The callback is stored before the request so the next connectToWifi call can
                // unregister it.
                wifiNetworkCallback = networkCallback
                cm?.requestNetwork(request, networkCallback)

                // Shown right after the request is made, before any callback reports the result.
                showToast(context, "Connecting to $ssid...")
            } catch (e: Exception) {
                e.printStackTrace()
                openWifiSettingsWithClipboard(password)
            }
        } else {
            // Configure the network directly through WifiManager
            try {
                // The legacy API needs the SSID and key in double quotes; an open network is
                // marked with key management NONE.
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val conf = android.net.wifi.WifiConfiguration()
                conf.SSID = "\"$ssid\""
                if (password.isNotEmpty()) {
                    conf.preSharedKey = "\"$password\""
                } else {
                    conf.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE)
                }
                // Ensure target network is registered in Android Wi-Fi profiles
                val netId = wm?.addNetwork(conf) ?: -1
                // addNetwork returns -1 on failure, which leads to the settings fallback. On
                // success the device disconnects, enables this network alone and reconnects, and
                // discovery restarts without waiting for the connection.
                if (netId != -1) {
                    wm?.disconnect()
                    wm?.enableNetwork(netId, true)
                    wm?.reconnect()
                    showToast(
                        context,
                        "Connecting to $ssid..."
                    )
                    startDiscovery()
                } else {
                    openWifiSettingsWithClipboard(password)
                }
            } catch (e: Exception) {
                openWifiSettingsWithClipboard(password)
            }
        }
    }

    /**
     * Copies the password again and opens Wi-Fi settings; any failure is ignored.
     */
    private fun openWifiSettingsWithClipboard(password: String) {
        try {
            if (password.isNotEmpty()) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("Wi-Fi Password", password)
                clipboard?.setPrimaryClip(clip)
            }
            val intent = android.content.Intent(android.provider.Settings.ACTION_WIFI_SETTINGS).apply {
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {}
    }

    /** Native Android NSD service registration */
    private inner class NsdRegistrationListener : NsdManager.RegistrationListener {
        /**
         * Every callback is empty, so registration results are not observed; the instance is kept
         * only so stopNsd can unregister it.
         */
        override fun onServiceRegistered(serviceInfo: NsdServiceInfo?) {}
        override fun onRegistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {}
        override fun onServiceUnregistered(serviceInfo: NsdServiceInfo?) {}
        override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {}
    }

    /** Native Android NSD service discovery listener, resolving AndroidName -> IPv4 automatically */
    private inner class NsdDiscoveryListener(
        private val localServiceName: String,
        private val onResolveServiceBlock: suspend (NsdServiceInfo) -> Unit
    ) : NsdManager.DiscoveryListener {
        override fun onDiscoveryStarted(serviceType: String?) {}
        /**
         * Skips null results and our own service name, then resolves each remaining service in a
         * coroutine; the mutex makes them run one after another.
         */
        override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
            if (serviceInfo == null) return
            if (serviceInfo.serviceName == localServiceName) return

            // Resolve IP
            scope.launch {
                onResolveServiceBlock(serviceInfo)
            }
        }

        override fun onDiscoveryStopped(serviceType: String?) {}
        override fun onServiceLost(serviceInfo: NsdServiceInfo?) {}
        override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {}
        override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {}
    }

    /** Completes the deferred once NSD resolution has finished or failed */
    private inner class NsdResolveListener(
        private val deferred: CompletableDeferred<Unit>,
        private val repository: AndroidSyncRepository
    ) : NsdManager.ResolveListener {
        /**
         * Completing on failure releases the waiting coroutine before the 3 s timeout runs out.
         */
        override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
            deferred.complete(Unit)
        }
        /**
         * The peer is handled on the NSD callback thread before the deferred completes, so the
         * mutex is held until it has been merged into the list.
         */
        override fun onServiceResolved(resolved: NsdServiceInfo?) {
            if (resolved != null) {
                repository.handleResolvedNsdService(resolved)
            }
            deferred.complete(Unit)
        }
    }
}
