/*
 * Registers this device with a peer and sends files to peers by writing HTTP/1.1 requests by hand
 * onto plain sockets. registerWithPeer sends one header-only POST and reports whether the reply's
 * status line mentions 200. sendFile uses two connections in a fixed order. First comes an
 * authorisation POST carrying the file name, size, a random PIN and optional photo metadata. Only
 * after a 200 reply does it open a second connection that streams the file body. The caller learns
 * the outcome only through onProgress callbacks and the Boolean result, and both public methods
 * run on Dispatchers.IO.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.PhotoMetadata
import com.galtavel.explorer.model.TransferProgress
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.Socket
import java.net.URLEncoder
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * senderName and senderPlatform go into headers on every request; the name is URL-encoded first,
 * so characters such as spaces, CR or LF cannot break a header line.
 */
class SyncClient(private val senderName: String, private val senderPlatform: DevicePlatform) {

    /**
     * Returns false when the host does not clean to an IPv4 address, when connecting or I/O
     * throws, or when the reply is not a 200. Connecting may take up to 3 s and reading up to 4 s.
     */
    suspend fun registerWithPeer(host: String, port: Int, myPort: Int = 8922): Boolean = withContext(Dispatchers.IO) {
        val safeHost = NetworkUtils.extractCleanIpv4(host) ?: return@withContext false
        var socket: Socket? = null
        try {
            socket = NetworkUtils.openLanSocket(safeHost, port, 3_000)
            socket.soTimeout = 4_000

            val encodedSenderName = URLEncoder.encode(senderName, "UTF-8")
            val myIp = NetworkUtils.getLocalIpAddress()

            val request = buildString {
                append("POST /peer/register HTTP/1.1\r\n")
                append("Host: $safeHost:$port\r\n")
                append("X-Sender-Name: $encodedSenderName\r\n")
                append("X-Sender-Platform: ${senderPlatform.name}\r\n")
                append("X-Sender-Host: $myIp\r\n")
                append("X-Sender-Port: $myPort\r\n")
                append("Content-Length: 0\r\n")
                append("Connection: close\r\n")
                append("\r\n")
            }
            socket.getOutputStream().write(request.toByteArray(Charsets.UTF_8))
            socket.getOutputStream().flush()
            // Only the first response line is read, and the check is a substring match, so
            // "HTTP/1.1 200 OK" passes; a closed stream becomes "" and yields false.
            val statusLine = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8)).readLine() ?: ""
            statusLine.contains("200")
        } catch (_: Exception) {
            false
        } finally {
            // Runs on every path, including after a failed connect; runCatching keeps a close
            // error from replacing the returned result.
            runCatching { socket?.close() }
        }
    }

    suspend fun sendFile(
        peer: PeerDevice,
        file: File,
        onProgress: (TransferProgress) -> Unit
    ): Boolean = withContext(Dispatchers.IO) {
        // Web peers get no network traffic at all: the file is reported as fully completed and the
        // method returns true.
        if (peer.id.endsWith(":web") || peer.name.contains("(Web)")) {
            onProgress(TransferProgress(file.name, file.length(), file.length(), isCompleted = true, errorMessage = "File staged for ${peer.name}! Please download in Safari."))
            return@withContext true
        }

        if (!file.exists()) {
            onProgress(TransferProgress(file.name, 0, 0, isError = true, errorMessage = "File not found: ${file.name}"))
            return@withContext false
        }

        val fileSize = file.length()
        // 100000 plus a value in 0..899999 gives 100000..999999, so the PIN always has six digits;
        // the same value is shown in progress text and sent as X-Verification-PIN.
        val pinCode = (100000 + SecureRandom().nextInt(900000)).toString()
        // The primary host comes first, then the extra candidates. Deduplication runs again after
        // cleaning because two different raw strings can clean to the same address.
        val hostCandidates = (
            listOf(peer.host) + peer.candidateHosts
        ).distinct()
            .mapNotNull { NetworkUtils.extractCleanIpv4(it) }
            .distinct()
        val orderedHosts = NetworkUtils.pickBestPeerIpv4(hostCandidates)?.let { best ->
            listOf(best) + hostCandidates.filter { it != best }
        } ?: hostCandidates.ifEmpty { listOf(peer.host.trim()) }

        onProgress(TransferProgress(file.name, 0, fileSize, errorMessage = "Checking ${file.name} with ${peer.name}..."))

        val metadata = PhotoMetadata.extract(file)
        onProgress(TransferProgress(file.name, 0, fileSize, errorMessage = "Waiting for ${peer.name} to accept (PIN: $pinCode)..."))

        val encodedSenderName = URLEncoder.encode(senderName, "UTF-8")
        val encodedFileName = URLEncoder.encode(file.name, "UTF-8")
        val myIp = NetworkUtils.getLocalIpAddress()

        var socket: Socket? = null
        var socketHost: String? = null
        var lastConnectError: Exception? = null
        // Hosts are tried one after another with a 6 s connect timeout each; the first success
        // wins, and only the last failure is kept for the message.
        for (hostCandidate in orderedHosts) {
            try {
                socket = NetworkUtils.openLanSocket(hostCandidate, peer.port, 6_000)
                socketHost = hostCandidate
                break
            } catch (e: Exception) {
                lastConnectError = e
            }
        }
        if (socket == null) {
            // The message names the first ordered host, even though every host was tried.
            onProgress(
                TransferProgress(
                    file.name, 0, fileSize, isError = true,
                    errorMessage = "Cannot reach ${peer.name} (${orderedHosts.firstOrNull()}:${peer.port}): ${lastConnectError?.message ?: "Host unreachable"}"
                )
            )
            return@withContext false
        }
        // The address that connected is reused for both Host headers and the data connection, so
        // both requests reach the same interface.
        val sendHost = socketHost ?: orderedHosts.first()

        try {
            // The 65 s read timeout bounds the wait for the peer's answer; a timeout throws into
            // the outer catch and is reported as an error.
            socket.use { authSocket ->
                authSocket.soTimeout = 65_000
                val authReq = buildString {
                    append("POST /auth/request HTTP/1.1\r\n")
                    append("Host: $sendHost:${peer.port}\r\n")
                    append("X-Sender-Name: $encodedSenderName\r\n")
                    append("X-Sender-Platform: ${senderPlatform.name}\r\n")
                    append("X-Sender-Host: $myIp\r\n")
                    // The advertised port is fixed here, unlike the myPort parameter of
                    // registerWithPeer.
                    append("X-Sender-Port: 8922\r\n")
                    append("X-Filename: $encodedFileName\r\n")
                    append("X-Filesize: $fileSize\r\n")
                    append("X-Verification-PIN: $pinCode\r\n")
                    append("X-Supports-Precheck: 1\r\n")
                    // Metadata headers are added only when the values are present and not blank;
                    // camera strings are URL-encoded like the other free-text headers.
                    if (metadata.sha256.isNotBlank()) {
                        append("X-File-SHA256: ${metadata.sha256}\r\n")
                    }
                    metadata.dateTimeOriginal?.let {
                        append("X-Exif-Timestamp: $it\r\n")
                    }
                    metadata.cameraMake?.takeIf { it.isNotBlank() }?.let {
                        append("X-Camera-Make: ${URLEncoder.encode(it, "UTF-8")}\r\n")
                    }
                    metadata.cameraModel?.takeIf { it.isNotBlank() }?.let {
                        append("X-Camera-Model: ${URLEncoder.encode(it, "UTF-8")}\r\n")
                    }
                    append("Content-Length: 0\r\n")
                    append("Connection: close\r\n")
                    append("\r\n")
                }
                authSocket.getOutputStream().write(authReq.toByteArray(Charsets.UTF_8))
                authSocket.getOutputStream().flush()

                val statusCode = readHttpResponseStatusCode(authSocket)
                // The auth connection is closed before the data connection opens; the later close
                // by use is then harmless, and runCatching swallows any error.
                runCatching { authSocket.close() }
                // A send cancelled while it waited for the answer sends nothing and reports nothing.
                if (!isActive) return@withContext false

                // 208: the peer already has this file, nothing to send
                if (statusCode == 208) {
                    onProgress(
                        TransferProgress(
                            file.name,
                            fileSize,
                            fileSize,
                            isCompleted = true,
                            errorMessage = "Skipped — already on ${peer.name} (0 bytes sent)"
                        )
                    )
                    return@withContext true
                }

                // 403 means the peer declined. Any other code, including -1 for an unreadable
                // reply, is reported as a generic failure with the number shown.
                if (statusCode != 200) {
                    val errMsg = if (statusCode == 403) "Transfer declined by ${peer.name}"
                                else "Authorization failed or timed out (HTTP $statusCode)"
                    onProgress(TransferProgress(file.name, 0, fileSize, isError = true, errorMessage = errMsg))
                    return@withContext false
                }

                // A zero-byte update replaces the waiting/PIN message once streaming is about to
                // start.
                onProgress(TransferProgress(file.name, 0, fileSize))

                // The second connection allows 8 s to connect and 60 s per blocking read; the 256
                // KiB send buffer size is only a request to the socket.
                val dataSocket = NetworkUtils.openLanSocket(sendHost, peer.port, 8_000)
                dataSocket.use { ds ->
                    try {
                        ds.soTimeout = 60_000
                        ds.sendBufferSize = 256 * 1024
                        val transReq = buildString {
                            append("POST /transfer HTTP/1.1\r\n")
                            append("Host: $sendHost:${peer.port}\r\n")
                            append("Content-Type: application/octet-stream\r\n")
                            // Content-Length comes from the size measured earlier, so the body is
                            // expected to be exactly that many bytes.
                            append("Content-Length: $fileSize\r\n")
                            append("X-Filename: $encodedFileName\r\n")
                            append("X-Filesize: $fileSize\r\n")
                            append("X-Sender-Name: $encodedSenderName\r\n")
                            append("X-Sender-Host: $myIp\r\n")
                            append("Connection: close\r\n")
                            append("\r\n")
                        }
                        val dataOut = BufferedOutputStream(ds.getOutputStream(), 64 * 1024)
                        dataOut.write(transReq.toByteArray(Charsets.UTF_8))
                        dataOut.flush()

                        var bytesSent = 0L
                        val buffer = ByteArray(64 * 1024)
                        var read: Int
                        var lastProgressTime = 0L
                        // lastProgressTime starts at 0, so the first chunk always reports. After
                        // that, updates are throttled to one per 80 ms, plus a forced update when
                        // bytesSent reaches fileSize.
                        BufferedInputStream(FileInputStream(file), 64 * 1024).use { fis ->
                            while (fis.read(buffer).also { read = it } > 0) {
                                dataOut.write(buffer, 0, read)
                                bytesSent += read
                                val now = System.currentTimeMillis()
                                if (now - lastProgressTime >= 80 || bytesSent == fileSize) {
                                    lastProgressTime = now
                                    onProgress(TransferProgress(file.name, bytesSent, fileSize))
                                }
                            }
                        }
                        dataOut.flush()

                        // The peer's answer is read only after the whole body is flushed; any 2xx
                        // status counts as success.
                        val transStatus = readHttpResponseStatusCode(ds)
                        if (transStatus in 200..299) {
                            onProgress(TransferProgress(file.name, fileSize, fileSize, isCompleted = true))
                            true
                        } else {
                            onProgress(TransferProgress(file.name, bytesSent, fileSize, isError = true, errorMessage = "Transfer failed with HTTP $transStatus"))
                            false
                        }
                    } finally {
                        runCatching { ds.close() }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures while opening the data socket, writing, or waiting past a timeout land here
            // and are reported with 0 bytes.
            onProgress(TransferProgress(file.name, 0, fileSize, isError = true, errorMessage = e.message ?: "Transfer failed"))
            false
        }
    }

    /**
     * Takes the second space-separated token of the status line, so "HTTP/1.1 208 Already
     * Reported" gives 208; a missing line or a non-numeric token gives -1. Each call wraps the
     * stream in a fresh reader, and each socket gets only one call.
     */
    private fun readHttpResponseStatusCode(socket: Socket): Int {
        val statusLine = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8)).readLine()
            ?: return -1
        return statusLine.trim().split(" ").getOrNull(1)?.toIntOrNull() ?: -1
    }
}
