/*
 * Immutable value describing a peer device's identity, network endpoint, platform and status
 * flags.
 */
package com.galtavel.explorer.model

/**
 * By default a peer is online, untrusted and has no candidate hosts.
 */
data class PeerDevice(
    val id: String,
    val name: String,
    val host: String,
    val port: Int,
    val platform: DevicePlatform,
    val isOnline: Boolean = true,
    val isTrusted: Boolean = false,
    val candidateHosts: List<String> = emptyList()
)
