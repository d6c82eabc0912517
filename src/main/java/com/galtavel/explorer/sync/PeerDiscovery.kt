/*
 * Turns a discovery request into a PeerDevice from its headers and connection address, passes it
 * to the server's callback if one is set, and replies OK. Missing or malformed headers fall back
 * to defaults.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.DevicePlatform
import com.galtavel.explorer.model.PeerDevice
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.net.URLDecoder

internal suspend fun PipelineContext<Unit, ApplicationCall>.handlePeerDiscovery(server: SyncServer) {
    val senderHost = call.request.headers["X-Sender-Host"]
    val transportHost = call.request.local.remoteAddress
    // Prefer the best IPv4 among both candidates, then fall back to whichever one parses, then the raw address
    val transportIp = NetworkUtils.pickBestPeerIpv4(listOf(transportHost, senderHost))
        ?: NetworkUtils.extractCleanIpv4(transportHost)
        ?: NetworkUtils.extractCleanIpv4(senderHost)
        ?: transportHost

    val senderName = call.request.headers["X-Sender-Name"]
        ?: ("Device ($transportIp)")
    // An undecodable name is kept as received.
    val senderNameDecoded = try {
        URLDecoder.decode(senderName, "UTF-8")
    } catch (e: Exception) { senderName }

    val platformStr = call.request.headers["X-Sender-Platform"] ?: "UNKNOWN"
    // Any string not exactly matching a constant becomes UNKNOWN.
    val platform = try {
        DevicePlatform.valueOf(platformStr)
    } catch (e: Exception) {
        DevicePlatform.UNKNOWN
    }

    // Only addresses parsing as IPv4 are kept, without duplicates; the list may be empty.
    val requestAddresses = listOf(
        NetworkUtils.extractCleanIpv4(transportHost),
        NetworkUtils.extractCleanIpv4(senderHost)
    ).filterNotNull().distinct()

    // A missing or non-numeric port falls back to this server's port.
    val senderPort = call.request.headers["X-Sender-Port"]?.toIntOrNull() ?: server.port
    // The id joins host and port, so one device on two ports counts as two peers.
    server.onPeerDiscovered?.invoke(
        PeerDevice(
            id = "$transportIp:$senderPort",
            name = senderNameDecoded,
            host = transportIp,
            port = senderPort,
            platform = platform,
            candidateHosts = requestAddresses
        )
    )
    call.respondText("OK", status = HttpStatusCode.OK)
}
