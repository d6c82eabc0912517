/*
 * Decides whether an incoming transfer may go ahead, and answers with one of three text bodies:
 * DECLINED (403), DUPLICATE (208) or ACCEPTED (200). Sender headers are read first, each with a
 * fallback, and the sender is reported as a peer. A peer that is not trusted and has no live
 * session approval then waits on a CompletableDeferred stored in server.pendingDecisions under a
 * request id; that deferred must be completed elsewhere. Only after this gate does the optional
 * duplicate check run, on the IO dispatcher.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DeduplicationResult
import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.IncomingTransferRequest
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.TransferProgress
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.net.URLDecoder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Handles an incoming transfer request. Parses the sender's headers,
 * reports the sender as a discovered peer, and asks the user to accept
 * or decline unless the peer is trusted or session-approved.
 *
 * When the sender supports a precheck and sends a SHA-256 or an EXIF
 * timestamp, duplicates already on this device are rejected before
 * replying ACCEPTED.
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.handleIncomingTransfer(
    server: SyncServer,
) {
    val call = context

    val rawSenderName = call.request.headers["X-Sender-Name"] ?: "Unknown Device"
    // Names arrive URL-encoded. If decoding throws, the raw header text is kept and the request
    // does not fail.
    val senderName = try { URLDecoder.decode(rawSenderName, "UTF-8") } catch (_: Exception) { rawSenderName }
    val senderPlatform = try {
        // An absent or unrecognized platform name makes valueOf throw, and the catch falls back to
        // UNKNOWN.
        DevicePlatform.valueOf(call.request.headers["X-Sender-Platform"] ?: "UNKNOWN")
    } catch (_: Exception) { DevicePlatform.UNKNOWN }
    val rawFileName = call.request.headers["X-Filename"] ?: "file"
    val fileName = try { URLDecoder.decode(rawFileName, "UTF-8") } catch (_: Exception) { rawFileName }
    // A missing or non-numeric size becomes 0.
    val fileSize = call.request.headers["X-Filesize"]?.toLongOrNull() ?: 0L
    val receivedPin = call.request.headers["X-Verification-PIN"] ?: "000000"
    val senderViaHeader = call.request.headers["X-Sender-Host"]
    val remoteAddress = call.request.local.remoteAddress
    // The reported peer address tries several sources in order: the address pickBestPeerIpv4 picks
    // from the connection and the X-Sender-Host header, then a cleaned IPv4 from either, then the
    // raw connection address.
    val ip = NetworkUtils.pickBestPeerIpv4(listOf(remoteAddress, senderViaHeader))
        ?: NetworkUtils.extractCleanIpv4(remoteAddress)
        ?: NetworkUtils.extractCleanIpv4(senderViaHeader)
        ?: remoteAddress
    // The advertised port falls back to this server's own port when it is missing or not an
    // integer.
    val discoveredPort = call.request.headers["X-Sender-Port"]?.toIntOrNull() ?: server.port
    // Trust and approval are keyed by the address of the connection itself, not by sender-supplied headers.
    val peerIp = NetworkUtils.extractCleanIpv4(remoteAddress) ?: remoteAddress
    
    server.onPeerDiscovered?.invoke(PeerDevice("$ip:$discoveredPort", senderName, ip, discoveredPort, senderPlatform))

    val supportsPrecheck = call.request.headers["X-Supports-Precheck"] == "1"
    val sha256 = call.request.headers["X-File-SHA256"]?.trim()
    val exifTimestamp = call.request.headers["X-Exif-Timestamp"]?.toLongOrNull()
    val cameraMake = call.request.headers["X-Camera-Make"]?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }
    val cameraModel = call.request.headers["X-Camera-Model"]?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }

    // Peers that are neither trusted nor currently session-approved need the user's decision.
    val sessionExpiry = server.sessionApprovedPeers[peerIp]
    val isBaselineTrust = peerIp in server.trustedPeers

    // The prompt is skipped when the peer is trusted or its session expiry, in epoch milliseconds,
    // is still in the future. An expiry equal to the current time counts as expired.
    if (!isBaselineTrust && (sessionExpiry == null || sessionExpiry <= System.currentTimeMillis())) {
        val requestId = "${peerIp}_${System.currentTimeMillis()}"
        val decision = CompletableDeferred<Boolean>()
        // The deferred is registered before the UI callback fires, so an answer given during or
        // right after the callback can find it.
        server.pendingDecisions[requestId] = decision

        server.onTransferRequested(
            IncomingTransferRequest(
                id = requestId,
                senderName = senderName,
                senderPlatform = senderPlatform,
                senderHost = peerIp,
                fileName = fileName,
                fileSize = fileSize,
                verificationPin = receivedPin,
            )
        )

        // Waits at most 60 seconds. A timeout yields null, and both null and false lead to
        // DECLINED.
        val accepted = withTimeoutOrNull(60_000L) { decision.await() }
        // The entry is removed whether the request was answered or timed out, so the map holds
        // only requests still waiting.
        server.pendingDecisions.remove(requestId)

        if (accepted != true) {
            call.respondText("DECLINED", status = HttpStatusCode.Forbidden)
            return
        }
    }

    // Duplicate precheck, only when the sender supports it and sent a fingerprint.
    if (supportsPrecheck && (!sha256.isNullOrBlank() || exifTimestamp != null)) {
        // Deduplication runs on Dispatchers.IO and not on the request's own dispatcher.
        val decision = withContext(Dispatchers.IO) {
            server.deduplicate(
                fileName = fileName,
                fileSize = fileSize,
                sha256Header = sha256,
                exifTimestamp = exifTimestamp,
                cameraMake = cameraMake,
                cameraModel = cameraModel
            )
        }

        when (decision) {
            is DeduplicationResult.ExactDuplicate, is DeduplicationResult.ConvertedFormatDuplicate -> {
                // A converted-format duplicate carries its own reason; an exact duplicate uses a
                // fixed text.
                val reason = when (decision) {
                    is DeduplicationResult.ConvertedFormatDuplicate -> decision.reason
                    else -> "Exact duplicate already on device"
                }
                // The skip is reported as a completed transfer of the full size, with a message
                // saying no bytes were sent.
                server.onTransferProgress?.invoke(
                    TransferProgress(
                        fileName = fileName,
                        bytesTransferred = fileSize,
                        totalBytes = fileSize,
                        isCompleted = true,
                        errorMessage = "Skipped duplicate from $senderName (0 bytes transferred)",
                    )
                )
                call.respondText(
                    "DUPLICATE:$reason",
                    status = HttpStatusCode(208, "Already Reported")
                )
                return
            }
            else -> {}
        }
    }

    // Reached by approved or trusted peers when no precheck ran or when deduplication found no
    // duplicate.
    call.respondText("ACCEPTED", status = HttpStatusCode.OK)
}
