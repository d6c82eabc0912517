/*
 * Runs an embedded Ktor CIO HTTP server on a LAN port that serves device info, peer registration,
 * transfer authorization, a send page, shared-file downloads, polling and uploads. The class holds
 * the state that its route handlers share: the list of shared files, the device PIN, pending
 * accept or decline decisions keyed by request id, trusted hosts, and session approvals that carry
 * an expiry time. start builds and launches the engine once, with CORS and all routes. stop shuts
 * it down and clears the reference so a later start can build a new one. The companion holds
 * escaping helpers for JSON, HTML and single-quoted JavaScript, a file move with fallbacks, and
 * PIN generation. The factories at the bottom wrap each handler as a pipeline interceptor.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.IncomingTransferRequest
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.TransferProgress
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.util.pipeline.PipelineInterceptor
import kotlinx.coroutines.CompletableDeferred
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The callback parameters are handed to the route handlers through this instance.
 * downloadDirProvider is a function rather than a fixed string, so each call can return a
 * different directory.
 */
class SyncServer(
    val port: Int = 8922,
    var deviceName: String,
    val platform: DevicePlatform,
    internal val downloadDirProvider: () -> String,
    internal val onFileReceived: (FileItem) -> Unit,
    internal val onTransferRequested: (IncomingTransferRequest) -> Unit,
    internal val onPeerDiscovered: ((PeerDevice) -> Unit)? = null,
    internal val onTransferProgress: ((TransferProgress) -> Unit)? = null
) {
    /**
     * Null means no engine has been started. start uses this to refuse a second launch, and stop
     * resets it so the server can be started again.
     */
    private var engine: ApplicationEngine? = null

    // Support multiple concurrently active shared files (Bulk Shares)
    val activeSharedFiles = CopyOnWriteArrayList<File>()
    
    // Most recently shared file; setting null clears all shared files
    var activeSharedFile: File?
        get() = activeSharedFiles.lastOrNull()
        set(value) {
            // Assigning null clears the whole list. Assigning a file that is already listed leaves
            // the order unchanged, so with [a, b], setting a keeps the getter returning b.
            if (value == null) {
                activeSharedFiles.clear()
            } else if (!activeSharedFiles.contains(value)) {
                activeSharedFiles.add(value)
            }
        }

    // Security PIN for this device
    var devicePin: String = generateRandomPin()
        /**
         * Outside the class the PIN can only change through regeneratePin.
         */
        private set

    // Pending transfer decisions map: request id -> completable deferred approval flag
    internal val pendingDecisions = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()

    // Trusted peers set: addresses that have been marked as trusted
    internal val trustedPeers = ConcurrentHashMap.newKeySet<String>()

    // Sender hosts approved by the recipient for a 10-minute grace window,
    // mapped to their absolute expiration timestamp in milliseconds
    internal val sessionApprovedPeers = ConcurrentHashMap<String, Long>()

    /**
     * Regenerates the device security PIN and clears all trusted peers and session approvals.
     */
    fun regeneratePin(): String {
        // The trusted set and the approvals are cleared along with the PIN change, so no entry
        // granted before this call survives it.
        devicePin = generateRandomPin()
        trustedPeers.clear()
        sessionApprovedPeers.clear()
        return devicePin
    }

    /**
     * Marks a peer host as trusted.
     */
    fun trustPeer(peerHost: String) {
        trustedPeers.add(peerHost)
    }

    fun getLocalIpAddress(): String = NetworkUtils.getLocalIpAddress()

    fun getShareUrl(): String = "http://${getLocalIpAddress()}:$port/"

    /**
     * Approves a pending transfer request and grants the sender a 10-minute approval window.
     */
    fun acceptTransfer(requestId: String, senderHost: String? = null) {
        if (senderHost != null) {
            // The expiry is an absolute time in milliseconds: with now = 1,000,000 the stored
            // value is 1,600,000. It is written before the deferred completes, so code resumed by
            // that completion already finds the window.
            sessionApprovedPeers[senderHost] = System.currentTimeMillis() + (10 * 60 * 1000L)
        }
        // An unknown id does nothing. On a deferred that has already completed, complete returns
        // false and the first decision stands.
        pendingDecisions[requestId]?.complete(true)
    }

    /**
     * Declines a pending transfer request and revokes the sender's approval window.
     */
    fun declineTransfer(requestId: String, senderHost: String? = null) {
        if (senderHost != null) {
            // Declining removes any window granted earlier to this host, not just the one for this
            // request.
            sessionApprovedPeers.remove(senderHost)
        }
        // Like accept, a missing or already settled id has no effect.
        pendingDecisions[requestId]?.complete(false)
    }

    /**
     * Publishes web browser clients connecting to this server as discovered peers, skipping local addresses.
     */
    internal fun registerWebClient(remoteAddress: String, userAgent: String?, explicitSenderName: String? = null) {
        // Addresses that do not reduce to an IPv4 form stop registration here.
        val cleaned = NetworkUtils.extractCleanIpv4(remoteAddress) ?: return
        // Loopback addresses and this machine's own interface addresses are skipped, so the server
        // never lists itself as a peer.
        if (cleaned == "127.0.0.1" || cleaned.startsWith("127.") || NetworkUtils.getAllLocalIpAddresses().contains(cleaned)) {
            return
        }

        val ua = userAgent?.lowercase() ?: ""
        // The order of checks matters. iPhone user agents also contain "mac os" and Android ones
        // contain "linux", so the iOS and Android checks must come before the Mac and Linux
        // checks. For example, "Mozilla/5.0 (X11; Linux x86_64)" maps to LINUX.
        val webPlatform = when {
            ua.contains("ios") || ua.contains("iphone") || ua.contains("ipad") || ua.contains("ipod") -> DevicePlatform.IOS
            ua.contains("android") -> DevicePlatform.ANDROID
            ua.contains("mac os") || ua.contains("macintosh") -> DevicePlatform.MAC
            ua.contains("windows") -> DevicePlatform.WINDOWS
            ua.contains("linux") -> DevicePlatform.LINUX
            else -> DevicePlatform.UNKNOWN
        }

        val browserName = when {
            !explicitSenderName.isNullOrBlank() && explicitSenderName != "Device" -> "$explicitSenderName (Web)"
            ua.contains("iphone") -> "iPhone (Web)"
            ua.contains("ipad") -> "iPad (Web)"
            ua.contains("android") -> "Android (Web)"
            ua.contains("macintosh") -> "Mac (Web)"
            ua.contains("windows") -> "PC (Web)"
            else -> "Web Client ($cleaned)"
        }

        // The id is the IP plus ":web", so repeated requests from one browser host produce the
        // same peer id.
        onPeerDiscovered?.invoke(
            PeerDevice(
                id = "$cleaned:web",
                name = browserName,
                host = cleaned,
                port = port,
                platform = webPlatform,
                candidateHosts = listOf(cleaned)
            )
        )
    }

    fun start() {
        // Calling start a second time while running is a no-op.
        if (engine != null) return

        try {
            // The server binds to the detected LAN address when there is one, and otherwise to
            // every interface.
            engine = embeddedServer(CIO, port = port, host = NetworkUtils.lanAddress ?: "0.0.0.0") {
                // Any origin is accepted. The custom X- headers must be listed here, or browsers
                // will drop them from cross-origin preflighted requests.
                install(CORS) {
                    anyHost()
                    allowMethod(HttpMethod.Get)
                    allowMethod(HttpMethod.Post)
                    allowMethod(HttpMethod.Options)
                    allowHeader(HttpHeaders.ContentType)
                    allowHeader("X-Filename")
                    allowHeader("X-Filesize")
                    allowHeader("X-Sender-Name")
                    allowHeader("X-Sender-Platform")
                    allowHeader("X-Sender-Host")
                    allowHeader("X-Sender-Port")
                    allowHeader("X-Verification-PIN")
                    allowHeader("X-Pairing-PIN")
                    allowHeader("X-Supports-Precheck")
                    allowHeader("X-File-SHA256")
                    allowHeader("X-Exif-Timestamp")
                    allowHeader("X-Camera-Make")
                    allowHeader("X-Camera-Model")
                }
                routing {
                    get("/info") {
                        // /info registers the caller without an explicit name. The JSON is built
                        // by hand, so the device name and the IP go through escapeJson, while the
                        // enum name and the numeric port are inserted as they are.
                        registerWebClient(call.request.local.remoteAddress, call.request.headers["User-Agent"])
                        val escapedName = escapeJson(deviceName)
                        val localIp = getLocalIpAddress()
                        val jsonResponse = "{\"name\":\"$escapedName\",\"platform\":\"${platform.name}\",\"port\":$port,\"ip\":\"${escapeJson(localIp)}\"}"
                        call.respondText(jsonResponse, ContentType.Application.Json)
                    }
                    // Inside routing, this refers to the Route, so the qualified this@SyncServer
                    // is what hands the server to each factory.
                    post("/peer/register", peerRegisterHandler(this@SyncServer))
                    post("/auth/request", authRequestHandler(this@SyncServer))
                    get("/", indexPageHandler(this@SyncServer))
                    get("/download", downloadHandler(this@SyncServer))
                    get("/poll", pollHandler(this@SyncServer))
                    post("/transfer", transferHandler(this@SyncServer))
                }
            }.start(wait = false)
        } catch (ex: Exception) {
            // A launch failure is only printed. Because the assignment happens after start
            // returns, engine stays null and start can be retried.
            ex.printStackTrace()
        }
    }

    fun stop() {
        try {
            // The shutdown allows a 1000 ms grace period and a 2000 ms hard timeout. If stop
            // throws, engine stays set, and start will keep returning early.
            engine?.stop(1000, 2000)
            engine = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        fun escapeJson(value: String): String {
            return buildString(value.length + 8) {
                value.forEach { ch ->
                    when (ch) {
                        '"' -> append("\\\"")
                        '\\' -> append("\\\\")
                        '\n' -> append("\\n")
                        '\r' -> append("\\r")
                        '\t' -> append("\\t")
                        '\b' -> append("\\b")
                        '\u000C' -> append("\\f")
                        else -> {
                            if (ch.code < 0x20) {
                                append("\\u%04x".format(ch.code))
                            } else {
                                append(ch)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Both quote styles are encoded, so the output can be placed in element text and in
         * single- or double-quoted attributes.
         */
        fun escapeHtml(value: String): String {
            return buildString(value.length + 8) {
                value.forEach { ch ->
                    when (ch) {
                        '&' -> append("&amp;")
                        '<' -> append("&lt;")
                        '>' -> append("&gt;")
                        '"' -> append("&quot;")
                        '\'' -> append("&#39;")
                        else -> append(ch)
                    }
                }
            }
        }

        fun escapeJsSingleQuoted(value: String): String {
            return buildString(value.length + 8) {
                value.forEach { ch ->
                    when (ch) {
                        '\\' -> append("\\\\")
                        '\'' -> append("\\'")
                        '<' -> append("\\u003C")
                        '>' -> append("\\u003E")
                        '\n' -> append("\\n")
                        '\r' -> append("\\r")
                        '"' -> append("\\\"")
                        else -> append(ch)
                    }
                }
            }
        }

        /**
         * The steps are tried in order: Files.move with replace, then renameTo, then copy. After a
         * copy, the source is deleted only when the target exists with the same length. Otherwise
         * an IOException is thrown and the source is left in place. An exception from copyTo
         * itself also propagates to the caller.
         */
        fun moveFileSafely(source: File, target: File) {
            try {
                Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
            } catch (moveEx: Exception) {
                if (!source.renameTo(target)) {
                    source.copyTo(target, overwrite = true)
                    if (target.exists() && target.length() == source.length()) {
                        source.delete()
                    } else {
                        throw IOException("Failed to finalize received file at ${target.absolutePath}")
                    }
                }
            }
        }

        // Six-digit PIN in the range 100000..999999
        fun generateRandomPin(): String {
            // nextInt(900000) yields 0..899999, and adding 100000 guarantees exactly six digits
            // with no leading zero.
            return (100000 + SecureRandom().nextInt(900000)).toString()
        }
    }
}

// The route factories of start(): each hands a request to its handler.
internal fun peerRegisterHandler(server: SyncServer): PipelineInterceptor<Unit, ApplicationCall> = { handlePeerDiscovery(server) }
internal fun authRequestHandler(server: SyncServer): PipelineInterceptor<Unit, ApplicationCall> = { handleIncomingTransfer(server) }
internal fun indexPageHandler(server: SyncServer): PipelineInterceptor<Unit, ApplicationCall> = { respondSendPage(server) }
internal fun downloadHandler(server: SyncServer): PipelineInterceptor<Unit, ApplicationCall> = { handleSharedFileDownload(server) }
/**
 * A new ActiveFilesResponder is built on every request and invoked with the pipeline context and
 * subject.
 */
internal fun pollHandler(server: SyncServer): PipelineInterceptor<Unit, ApplicationCall> = { ActiveFilesResponder(server)(this, it) }
/**
 * A new UploadRoute is built on every request.
 */
internal fun transferHandler(server: SyncServer): PipelineInterceptor<Unit, ApplicationCall> = { UploadRoute(server).handle(this, it) }
