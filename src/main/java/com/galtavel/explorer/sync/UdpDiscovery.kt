/*
 * Runs LAN peer discovery over UDP. It periodically broadcasts a pipe-delimited announcement and
 * listens on the same port for other devices' announcements and replies. Each valid packet from
 * another device becomes a PeerDevice passed to the callback, and an ANNOUNCE also gets a direct
 * REPLY plus a throttled TCP registration through SyncClient. The listen loop, the first broadcast
 * pass and replies all share listenSocket, so those sends only go out between start() and stop().
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.PeerDevice
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UdpDiscovery(
    private var deviceName: String,
    private val platform: DevicePlatform,
    private val tcpPort: Int,
    val deviceUuid: String = UUID.randomUUID().toString(),
    private val onPeerDiscovered: (PeerDevice) -> Unit
) {
    /**
     * Sending and listening use this same port, so every instance hears the announcements and
     * replies of the others.
     */
    private val broadcastPort = 8923 // UDP broadcast port
    private var listenSocket: DatagramSocket? = null
    private var broadcastJob: Job? = null
    private var listenJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    // Last TCP registration time per peer IP, used to throttle registrations
    private val lastTcpRegisterTime = ConcurrentHashMap<String, Long>()

    /**
     * Fields in order: tag, message type, name, platform name, TCP port, IP, UUID. The listener
     * reads them by position after splitting on '|', so pipes in the name become '-' ("A|B" is
     * sent as "A-B") to keep the indices fixed.
     */
    private fun buildPayload(msgType: String, ipOverride: String? = null): ByteArray {
        val safeName = deviceName.replace("|", "-")
        val ip = ipOverride ?: NetworkUtils.getLocalIpAddress()
        return "OMNIFILES|$msgType|$safeName|${platform.name}|$tcpPort|$ip|$deviceUuid".toByteArray(Charsets.UTF_8)
    }

    /**
     * Broadcasts right away so peers learn the new name without waiting up to 2500 ms for the next
     * periodic cycle.
     */
    fun updateDeviceName(newName: String) {
        deviceName = newName
        scope.launch {
            sendBroadcastOnce()
        }
    }

    /**
     * The first pass sends through listenSocket, so its packets leave from the discovery port;
     * before start() that socket is null and the safe call sends nothing. The second pass opens a
     * short-lived socket per LAN interface and advertises that interface's own IP in the payload.
     */
    private fun sendBroadcastOnce() {
        try {
            val addresses = NetworkUtils.getBroadcastAddresses()

            // Broadcast 1: default directed broadcast addresses on primary IP
            val primaryPayload = buildPayload("ANNOUNCE")
            for (addr in addresses) {
                try {
                    val packet = DatagramPacket(primaryPayload, primaryPayload.size, addr, broadcastPort)
                    listenSocket?.send(packet)
                } catch (e: Exception) {
                    // ignore
                }
            }

            // Multiple broadcast: multi-interface sending with explicit source IP & customized payload
            val lanInterfaces = NetworkUtils.getLanInterfaces()
            for ((ni, addr) in lanInterfaces) {
                val ifaceIp = addr.hostAddress ?: continue
                val customPayload = buildPayload("ANNOUNCE", ifaceIp)

                // Create specific socket for this interface
                val socket = try {
                    // Port 0 gives an ephemeral port on that interface's address; broadcast must
                    // be enabled before sending to broadcast addresses.
                    DatagramSocket(InetSocketAddress(addr, 0)).apply {
                        broadcast = true
                    }
                } catch (e: Exception) {
                    null
                } ?: continue

                try {
                    val globalBroadcasts = mutableListOf<InetAddress>()
                    
                    // Add interface-specific broadcast address
                    ni.interfaceAddresses.forEach { ia ->
                        val bcast = ia.broadcast
                        if (bcast != null && bcast is Inet4Address) {
                            globalBroadcasts.add(bcast)
                        }
                    }
                    
                    // Add the /24 default broadcast of the interface IP
                    val splitIp = ifaceIp.split(".")
                    if (splitIp.size == 4) {
                        try {
                            val prefix = "${splitIp[0]}.${splitIp[1]}.${splitIp[2]}"
                            globalBroadcasts.add(InetAddress.getByName("$prefix.255"))
                        } catch (e: Exception) {}
                    }
                    
                    // Also add absolute global broadcast 255.255.255.255
                    try {
                        globalBroadcasts.add(InetAddress.getByName("255.255.255.255"))
                    } catch (e: Exception) {}
                    
                    // With the LAN setting, announcements go only to its address.
                    val uniqueBroadcasts = NetworkUtils.lanAddress?.let { listOf(InetAddress.getByName(it)) } ?: globalBroadcasts.distinct()
                    for (globalAddr in uniqueBroadcasts) {
                        try {
                            val packet = DatagramPacket(customPayload, customPayload.size, globalAddr, broadcastPort)
                            socket.send(packet)
                        } catch (e: Exception) {}
                    }
                } catch (e: Exception) {
                } finally {
                    try {
                        // Closed on every pass, so each broadcast cycle opens fresh per-interface
                        // sockets.
                        socket.close()
                    } catch (e: Exception) {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun start() {
        // Repeated calls while the socket is open return early and do not start a second set of
        // jobs.
        if (listenSocket != null && !listenSocket!!.isClosed) return

        try {
            // Try binding to the broadcast port with SO_REUSEADDR
            val sock = DatagramSocket(null)
            sock.reuseAddress = true
            sock.bind(InetSocketAddress(NetworkUtils.lanAddress ?: "0.0.0.0", broadcastPort))
            sock.broadcast = true
            listenSocket = sock
        } catch (e: Exception) {
            try {
                // Fallback to standard constructor
                listenSocket = DatagramSocket(broadcastPort).apply {
                    broadcast = true
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
                // Without a socket, neither the listen loop nor the broadcast loop is launched.
                return
            }
        }

        listenJob = scope.launch {
            val buffer = ByteArray(2048)
            // One packet object is reused; decoding below uses offset and length, so only the
            // latest datagram's bytes are read. Datagrams over 2048 bytes are truncated.
            val packet = DatagramPacket(buffer, buffer.size)

            while (isActive && listenSocket != null && !listenSocket!!.isClosed) {
                try {
                    listenSocket?.receive(packet)
                    val senderIp = packet.address.hostAddress ?: continue
                    val content = String(packet.data, packet.offset, packet.length, Charsets.UTF_8).trim()

                    if (content.startsWith("OMNIFILES|")) {
                        val parts = content.split("|")
                        // At least five fields are required; IP and UUID are read with getOrNull,
                        // so shorter payloads are still accepted.
                        if (parts.size >= 5) {
                            val msgType = parts[1]
                            val peerName = parts[2]
                            val peerPlatformName = parts[3]
                            val peerPlatform = try {
                                // A platform name that is not a DevicePlatform constant maps to
                                // UNKNOWN instead of dropping the packet.
                                DevicePlatform.valueOf(peerPlatformName)
                            } catch (e: Exception) {
                                DevicePlatform.UNKNOWN
                            }
                            // A non-numeric port field falls back to 8922.
                            val peerTcpPort = parts[4].toIntOrNull() ?: 8922
                            
                            val advertisedIp = parts.getOrNull(5)
                            val peerDeviceUuidStr = parts.getOrNull(6)
                            
                            // Skip our own announcing
                            if (!peerDeviceUuidStr.isNullOrBlank() && peerDeviceUuidStr == deviceUuid) continue

                            // Ignore packets from our own IPs
                            val myIps = NetworkUtils.getAllLocalIpAddresses()
                            val seenIpv4 = NetworkUtils.extractCleanIpv4(senderIp)
                            val advIpv4 = NetworkUtils.extractCleanIpv4(advertisedIp)
                            
                            // This IP check also catches the device's own packets when the UUID
                            // field is missing or blank, whether by the sender address or the
                            // advertised one.
                            if ((seenIpv4 != null && myIps.contains(seenIpv4)) || (advIpv4 != null && myIps.contains(advIpv4))) {
                                continue
                            }

                            // Choose the best target IP for communication
                            val selectedIp = NetworkUtils.pickBestPeerIpv4(listOf(seenIpv4, advIpv4)) ?: continue
                            val peerAllIps = listOfNotNull(seenIpv4, advIpv4).distinct()

                            // The id is built from the selected host and port, so the same device
                            // reached at a different selected IP yields a different id.
                            val peer = PeerDevice(
                                id = "$selectedIp:$peerTcpPort",
                                name = peerName,
                                host = selectedIp,
                                port = peerTcpPort,
                                platform = peerPlatform,
                                candidateHosts = peerAllIps
                            )
                            
                            // Called for every accepted packet, so a peer that announces every 2.5
                            // s is reported again each time.
                            onPeerDiscovered(peer)

                            // Respond to the announcement so both sides see each other
                            if (msgType == "ANNOUNCE") {
                                // Only ANNOUNCE is answered, so a REPLY never triggers another
                                // reply and two devices do not bounce packets back and forth.
                                val senderAddr = InetAddress.getByName(selectedIp)
                                sendDirectReply(senderAddr, peerTcpPort)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Socket exception can be ignored if we are closing
                    if (!isActive || listenSocket == null || listenSocket!!.isClosed) break
                    // Pauses after a non-closing error so repeated failures do not spin the loop.
                    delay(100)
                }
            }
        }

        // Periodic broadcast loop
        broadcastJob = scope.launch {
            // Runs until broadcastJob is cancelled in stop().
            while (isActive) {
                sendBroadcastOnce()
                delay(2500)
            }
        }
    }

    /**
     * The UDP reply goes through listenSocket to the peer's discovery port; the TCP registration
     * uses the peer's advertised TCP port and passes this device's tcpPort.
     */
    private fun sendDirectReply(targetAddress: InetAddress, peerTcpPort: Int) {
        scope.launch {
            try {
                val payload = buildPayload("REPLY")
                val reply = DatagramPacket(payload, payload.size, targetAddress, broadcastPort)
                listenSocket?.send(reply)
            } catch (e: Exception) {}
            
            // Also register over TCP, at most once every 8 seconds per peer IP
            val senderIp = targetAddress.hostAddress ?: return@launch
            val now = System.currentTimeMillis()
            val lastReg = lastTcpRegisterTime[senderIp] ?: 0L
            // With the last registration at 10000 ms, a call at 15000 is skipped (5000 ≤ 8000) and
            // one at 18001 proceeds; an IP with no entry counts as 0, so its first call goes
            // through.
            if (now - lastReg > 8000) {
                lastTcpRegisterTime[senderIp] = now
                // A new client per registration picks up the current deviceName, including names
                // set by updateDeviceName.
                val client = SyncClient(deviceName, platform)
                client.registerWithPeer(senderIp, peerTcpPort, tcpPort)
            }
        }
    }

    fun stop() {
        // Jobs are cancelled before the socket closes; closing unblocks receive(), which throws,
        // and the loop then sees it is inactive and breaks. The scope itself stays alive and
        // listenSocket is cleared, so start() can bind again.
        broadcastJob?.cancel()
        broadcastJob = null
        listenJob?.cancel()
        listenJob = null
        try {
            listenSocket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listenSocket = null
    }
}
