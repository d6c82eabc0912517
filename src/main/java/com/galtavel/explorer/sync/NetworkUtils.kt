/*
 * Finds this device's usable IPv4 LAN addresses and interfaces, tells its own addresses apart from
 * peers' addresses, and opens TCP sockets to peers over the LAN. Interface filtering and scoring
 * produce a ranked interface list. That list feeds the local IP, subnet-based peer address choice,
 * the choice of local bind address and the broadcast targets. Host strings from peers pass through
 * extractCleanIpv4 before any comparison, so peer records hold bare dotted IPv4 strings. The
 * lanAddress setting short-circuits most lookups to a single address, and the two volatile
 * providers let platform code supply its Wi-Fi IP and socket factory.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.PeerDevice
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import javax.net.SocketFactory

object NetworkUtils {

    /**
     * Runs once, when the object is first used, and any exception from setting the property is
     * swallowed.
     */
    init {
        try { System.setProperty("java.net.preferIPv4Stack", "true") } catch (_: Exception) {}
    }

    /**
     * The LAN setting: the system property `explorer.lan.address` names the one address all LAN
     * traffic uses (127.0.0.1 in tests and start commands keeps it on this machine). When set, the
     * interface list, the local IP and the announcement targets are that address alone, and since
     * every device on it shares the address, it marks no peer as this device (uuids and ports tell
     * them apart). Unset, the real interfaces are used.
     */
    val lanAddress: String?
        get() = System.getProperty("explorer.lan.address")?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Optional hook for a platform-supplied Wi-Fi IP; getLocalIpAddress uses it before scanning
     * interfaces, but only if it passes isValidLanIpv4. Volatile so a value set on one thread is
     * seen by network threads.
     */
    @Volatile
    var platformWifiIpProvider: (() -> String?)? = null

    /**
     * Optional hook read by openLanSocket as its first connection attempt; a null provider or a
     * null factory skips that attempt.
     */
    @Volatile
    var platformSocketFactoryProvider: (() -> SocketFactory?)? = null

    /**
     * Returns true for interfaces that should not carry LAN discovery or transfer traffic: down,
     * loopback, point-to-point, virtual, tunnel, cellular, container or VM interfaces, judged by
     * the name prefix and by keywords in the name or display name.
     */
    fun isExcludedInterface(iface: NetworkInterface): Boolean {
        val name = iface.name.lowercase()
        val displayName = (iface.displayName ?: "").lowercase()
        // Hotspot-style names are exempt from the virtual check and the prefix list, but not from
        // the keyword check below.
        val isMobileHotspot = name.startsWith("wlan") || name.startsWith("ap") || name.startsWith("softap") || name.startsWith("swlan")

        // If querying interface state throws, the interface is treated as excluded.
        if (try {
            !iface.isUp || iface.isLoopback || iface.isPointToPoint ||
                (iface.isVirtual && !isMobileHotspot)
        } catch (_: Exception) { return true }) {
            return true
        }

        val excludedPrefixes = listOf(
            "utun", "tun", "tap", "ppp", "dummy", 
            "rmnet", "r_rmnet", "v4-rmnet", "ccmni", "v4-ccmni", "clab", "clat", "v4-",
            "docker", "veth", "virbr", "br-", "bridge",
            "vmnet", "vnic", "vboxnet", "awdl", "llw", "anpi",
            "gif", "stf", "xhc", "p2p", "epdg", "ipsec", "wg",
            "sit", "lo"
        )

        if (!isMobileHotspot && excludedPrefixes.any { name.startsWith(it) }) {
            return true
        }

        val excludedDisplayNames = listOf(
            "tailscale", "zerotier", "wireguard", "rmnet", 
            "ccmni", "docker", "vmware", "virtualbox", "parallels", "hyper-v", "loopback"
        )
        if (excludedDisplayNames.any { name.contains(it) || displayName.contains(it) }) {
            return true
        }

        return false
    }

    internal fun interfacePriorityScore(iface: NetworkInterface, addr: Inet4Address): Int {
        val name = iface.name.lowercase()
        val ip = addr.hostAddress ?: ""
        var score = when {
            name == "wlan0" || name == "en0" -> 100
            name == "ap0" || name == "softap0" || name == "swlan0" -> 90
            name == "wlan1" -> 90
            name.startsWith("wlan") || name.startsWith("en") || name.startsWith("wl") -> 80
            name.startsWith("eth") -> 70
            name.startsWith("rndis") || name.startsWith("usb") -> 60
            else -> 0
        }
        if (ip.startsWith("192.168.")) {
            score += 40
        } else if (ip.startsWith("10.") || isPrivate172(ip)) {
            score += 30
        }
        return score
    }

    /**
     * Returns usable IPv4 addresses paired with their interface, best first by
     * interfacePriorityScore. With the LAN setting, the list holds only the interface that owns
     * that address, and it is empty if no interface owns it.
     */
    fun getLanInterfaces(): List<Pair<NetworkInterface, Inet4Address>> {
        val result = mutableListOf<Pair<NetworkInterface, Inet4Address>>()
        lanAddress?.let { lan ->
            val addr = InetAddress.getByName(lan) as Inet4Address
            return listOfNotNull(NetworkInterface.getByInetAddress(addr)?.let { it to addr })
        }
        try {
            val netInterfaces = NetworkInterface.getNetworkInterfaces() ?: return emptyList()
            while (netInterfaces.hasMoreElements()) {
                val iface = netInterfaces.nextElement()
                // Excluded interfaces are skipped before their addresses are read, and only
                // non-loopback, non-link-local IPv4 addresses that pass isValidLanIpv4 are kept.
                if (isExcludedInterface(iface)) continue
                val addresses = iface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (addr is Inet4Address && !addr.isLoopbackAddress && !addr.isLinkLocalAddress) {
                        val ip = addr.hostAddress ?: continue
                        if (isValidLanIpv4(ip)) {
                            result.add(iface to addr)
                        }
                    }
                }
            }
        } catch (e: Exception) { 
            e.printStackTrace()
        }
        return result.sortedByDescending { interfacePriorityScore(it.first, it.second) }
    }

    fun getLocalIpAddress(): String {
        lanAddress?.let { return it }
        try {
            val platformIp = platformWifiIpProvider?.invoke()
            if (platformIp != null && isValidLanIpv4(platformIp)) {
                return platformIp
            }
        } catch (_: Exception) {}

        return getLanInterfaces().firstOrNull()?.second?.hostAddress ?: "127.0.0.1"
    }

    /**
     * Collects every address that counts as this device, for self-filtering of discovered peers.
     * With the LAN setting it returns an empty set, so no peer is dropped as self.
     */
    fun getAllLocalIpAddresses(): Set<String> {
        val ips = mutableSetOf<String>()
        if (lanAddress != null) return ips
        // Without the LAN setting, loopback, wildcard and "localhost" are always present, so peers
        // advertising these are filtered out as self.
        ips.add("127.0.0.1")
        ips.add("0.0.0.0")
        ips.add("localhost")
        
        try {
            platformWifiIpProvider?.invoke()?.let { ips.add(it) }
            
            val netInterfaces = NetworkInterface.getNetworkInterfaces() ?: return ips
            while (netInterfaces.hasMoreElements()) {
                val iface = netInterfaces.nextElement()
                val addresses = iface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val ip = addresses.nextElement().hostAddress ?: continue
                    // Strips the IPv6 zone suffix, so "fe80::1%wlan0" is stored as "fe80::1".
                    // Unlike getLanInterfaces, this loop does not skip excluded interfaces.
                    ips.add(ip.substringBefore("%"))
                }
            }
        } catch (_: Exception) {}
        return ips
    }

    fun hasActiveWifiOrLan(): Boolean {
        val ip = getLocalIpAddress()
        return ip != "127.0.0.1" && !ip.startsWith("127.")
    }

    fun isPrivate172(ip: String): Boolean {
        if (!ip.startsWith("172.")) return false
        val parts = ip.split(".")
        if (parts.size >= 2) {
            val sec = parts[1].toIntOrNull() ?: return false
            return sec in 16..31
        }
        return false
    }

    fun isValidLanIpv4(ip: String?): Boolean {
        if (ip == null || ip.isBlank()) return false
        val clean = ip.trim()
        if (clean == lanAddress) return true
        if (clean.contains(":")) return false
        val parts = clean.split(".")
        if (parts.size != 4) return false
        // A non-numeric part makes the whole function return false, through the non-local return
        // inside map.
        val octets = parts.map { it.toIntOrNull() ?: return false }
        if (!octets.all { it in 0..255 }) return false
        if (octets[0] == 127) return false
        if (octets[0] == 0) return false
        if (octets[0] >= 224) return false
        if (octets[0] == 169 && octets[1] == 254) return false
        if (octets[0] == 192 && octets[1] == 0 && octets[2] == 0) return false
        return true
    }

    fun extractCleanIpv4(rawHost: String?): String? {
        if (rawHost == null || rawHost.isBlank()) return null
        var clean = rawHost.trim()
            .removePrefix("http://")
            .removePrefix("https://")
            .substringBefore("/")
            .substringBefore("%")
            .removePrefix("[")
            .removeSuffix("]")
        
        if (clean.startsWith("::ffff:", ignoreCase = true)) {
            clean = clean.substring(7)
        } else if (clean.startsWith("0:0:0:0:0:ffff:", ignoreCase = true)) {
            clean = clean.substring(15)
        }
        
        // A single colon after a dotted address is taken as a port separator.
        if (clean.count { it == ':' } == 1 && clean.contains(".")) {
            clean = clean.substringBefore(":")
        }
        
        if (isValidLanIpv4(clean)) return clean
        if (clean.contains(":")) return null
        
        // A remaining hostname goes through a DNS lookup, and its first valid IPv4 address is
        // returned. A lookup failure gives null.
        try {
            val addresses = InetAddress.getAllByName(clean)
            val ipv4s = addresses.filterIsInstance<Inet4Address>().mapNotNull { it.hostAddress }
            return ipv4s.firstOrNull { isValidLanIpv4(it) }
        } catch (_: Exception) {
            return null
        }
    }

    fun isSameSubnet24(ip1: String, ip2: String): Boolean {
        val p1 = ip1.split(".")
        val p2 = ip2.split(".")
        if (p1.size != 4 || p2.size != 4) return false
        return p1[0] == p2[0] && p1[1] == p2[1] && p1[2] == p2[2]
    }

    fun isSameSubnet16(ip1: String, ip2: String): Boolean {
        val p1 = ip1.split(".")
        val p2 = ip2.split(".")
        if (p1.size != 4 || p2.size != 4) return false
        return p1[0] == p2[0] && p1[1] == p2[1]
    }

    fun pickBestPeerIpv4(candidates: Iterable<String?>): String? {
        val localIps = getAllLocalIpAddresses()
        val localPrimary = getLocalIpAddress()
        val localInterfaces = getLanInterfaces().map { it.second.hostAddress }.filterNotNull()

        val cleanedCandidates = candidates
            .mapNotNull { extractCleanIpv4(it) }
            .filterNot { localIps.contains(it) }
            .distinct()

        if (cleanedCandidates.isEmpty()) return null

        // Prefer the closest subnet match, then private ranges, then whatever is left
        cleanedCandidates.firstOrNull { isSameSubnet24(it, localPrimary) }?.let { return it }
        // This catches a peer that is on the same /24 as a secondary interface but not as the
        // primary IP.
        cleanedCandidates.firstOrNull { candidate -> localInterfaces.any { isSameSubnet24(candidate, it) } }?.let { return it }
        cleanedCandidates.firstOrNull { isSameSubnet16(it, localPrimary) }?.let { return it }
        cleanedCandidates.firstOrNull { it.startsWith("192.168.") }?.let { return it }
        cleanedCandidates.firstOrNull { it.startsWith("10.") || isPrivate172(it) }?.let { return it }
        
        return cleanedCandidates.first()
    }

    /**
     * Adds a discovered peer to the list or folds it into a matching entry, and returns a new list
     * without changing the input. The input is returned unchanged when the peer's host cannot be
     * cleaned or is one of this device's addresses.
     */
    fun mergePeerIntoList(
        existingList: List<PeerDevice>,
        incoming: PeerDevice
    ): List<PeerDevice> {
        val cleanedIncomingIp = extractCleanIpv4(incoming.host) ?: return existingList
        if (getAllLocalIpAddresses().contains(cleanedIncomingIp)) return existingList

        // Platform prefixes are stripped so that names announced with and without them match; if
        // stripping leaves nothing, the raw name is kept.
        val cleanedHostname = incoming.name
            .removePrefix("Android-")
            .removePrefix("Mac-")
            .removePrefix("Win-")
            .removePrefix("Linux-")
            .trim()
        val cleanedIncomingName = if (cleanedHostname.isEmpty()) incoming.name else cleanedHostname

        // An entry matches on the same ip:port id, on the same host, or on the same platform with
        // the same name ignoring case. Placeholder names beginning "Device (" never match by name.
        val existingIdx = existingList.indexOfFirst { existing ->
            existing.id == "${cleanedIncomingIp}:${incoming.port}" ||
            existing.host == cleanedIncomingIp ||
            (existing.platform == incoming.platform && 
             !cleanedIncomingName.startsWith("Device (") && 
             existing.name.equals(cleanedIncomingName, ignoreCase = true))
        }

        if (existingIdx < 0) {
            // A new peer gets an id of "ip:port", and its candidate list starts with the cleaned
            // host.
            return existingList + incoming.copy(
                id = "${cleanedIncomingIp}:${incoming.port}",
                name = cleanedIncomingName,
                host = cleanedIncomingIp,
                candidateHosts = (listOf(cleanedIncomingIp) + incoming.candidateHosts.mapNotNull { extractCleanIpv4(it) }).distinct()
            )
        }

        val existing = existingList[existingIdx]
        
        val candidateIps = (listOf(cleanedIncomingIp, existing.host) +
                existing.candidateHosts +
                incoming.candidateHosts)
                .mapNotNull { extractCleanIpv4(it) }
                .filterNot { getAllLocalIpAddresses().contains(it) }
                .distinct()

        // Folds every known address for the peer into candidateIps and picks the best one again,
        // so the host and id can move to a better subnet match.
        val bestIp = pickBestPeerIpv4(candidateIps) ?: cleanedIncomingIp
        
        // Placeholder names and UNKNOWN platforms never overwrite known values.
        val betterName = if (cleanedIncomingName.startsWith("Device (")) {
            existing.name
        } else {
            cleanedIncomingName
        }

        val betterPlatform = if (incoming.platform != DevicePlatform.UNKNOWN) {
            incoming.platform
        } else {
            existing.platform
        }

        val merged = existing.copy(
            id = "${bestIp}:${incoming.port}",
            name = betterName,
            host = bestIp,
            port = incoming.port,
            platform = betterPlatform,
            candidateHosts = candidateIps
        )
        // distinctBy keeps the first entry for each id, so if the new id collides with another
        // entry, the merged entry is kept only when it comes earlier in the list.
        return existingList.toMutableList().also {
            it[existingIdx] = merged
        }.distinctBy { it.id }
    }

    /**
     * Picks the local address to bind to: an interface on the peer's /24, then on its /16, then
     * the top-ranked interface. Returns null only when there are no LAN interfaces.
     */
    fun findLocalBindAddressForPeer(peerIp: String): Inet4Address? {
        val lanInfs = getLanInterfaces()
        return lanInfs.firstOrNull { isSameSubnet24(it.second.hostAddress ?: "", peerIp) }?.second
            ?: lanInfs.firstOrNull { isSameSubnet16(it.second.hostAddress ?: "", peerIp) }?.second
            ?: lanInfs.firstOrNull()?.second
    }

    /**
     * Tries up to three connects in order: the platform socket factory, a socket bound to the
     * interface chosen by findLocalBindAddressForPeer, and an unbound socket. Each failed socket
     * is closed before the next attempt. If all fail, the last error recorded by an earlier
     * attempt is thrown, otherwise the fallback's own error.
     */
    fun openLanSocket(host: String, port: Int, connectTimeoutMs: Int = 5_000): Socket {
        val clean = extractCleanIpv4(host) ?: host.trim()
        // Resolving a host name here can throw before any attempt is made.
        val address = InetSocketAddress(InetAddress.getByName(clean), port)

        var lastError: Exception? = null

        try {
            val socketFactory = platformSocketFactoryProvider?.invoke()
            if (socketFactory != null) {
                val socket = socketFactory.createSocket()
                try {
                    socket.tcpNoDelay = true
                    socket.keepAlive = true
                    socket.connect(address, connectTimeoutMs)
                    return socket
                } catch (e: Exception) {
                    lastError = e
                    try { socket.close() } catch (_: Exception) {}
                }
            }
        } catch (e: Exception) {
            lastError = e
        }

        try {
            val localBindIp = findLocalBindAddressForPeer(clean)
            if (localBindIp != null) {
                val socket = Socket()
                try {
                    socket.reuseAddress = true
                    socket.tcpNoDelay = true
                    socket.keepAlive = true
                    // Port 0 lets the system pick the local port; binding to the address steers
                    // the connection out of that interface.
                    socket.bind(InetSocketAddress(localBindIp, 0))
                    socket.connect(address, connectTimeoutMs)
                    return socket
                } catch (e: Exception) {
                    lastError = e
                    try { socket.close() } catch (_: Exception) {}
                }
            }
        } catch (e: Exception) {
            lastError = e
        }

        val fallback = Socket()
        try {
            fallback.tcpNoDelay = true
            fallback.keepAlive = true
            fallback.connect(address, connectTimeoutMs)
            return fallback
        } catch (e: Exception) {
            try { fallback.close() } catch (_: Exception) {}
            throw lastError ?: e
        }
    }

    fun getBroadcastAddresses(): List<InetAddress> {
        val broadcasts = mutableListOf<InetAddress>()
        lanAddress?.let { return listOf(InetAddress.getByName(it)) }
        try {
            val netInterfaces = NetworkInterface.getNetworkInterfaces()
            if (netInterfaces != null) {
                while (netInterfaces.hasMoreElements()) {
                    val iface = netInterfaces.nextElement()
                    if (isExcludedInterface(iface)) continue
                    for (ia in iface.interfaceAddresses) {
                        val bc = ia.broadcast
                        if (bc != null && bc is Inet4Address) {
                            broadcasts.add(bc)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        try {
            val localIpStr = getLocalIpAddress()
            if (isValidLanIpv4(localIpStr)) {
                val parts = localIpStr.split(".")
                if (parts.size == 4) {
                    val calculatedBroadcast = InetAddress.getByName("${parts[0]}.${parts[1]}.${parts[2]}.255")
                    broadcasts.add(calculatedBroadcast)
                }
            }
        } catch (_: Exception) {}
        
        try {
            broadcasts.add(InetAddress.getByName("255.255.255.255"))
        } catch (_: Exception) {}
        
        return broadcasts.distinct()
    }
}
