/*
 * Holds one immutable snapshot of hotspot hosting: Wi-Fi status, start progress, credentials, QR
 * payload and error.
 */
package com.galtavel.explorer.model

data class HotspotState(
    val isWifiConnected: Boolean = true,
    val isHosting: Boolean = false,
    val isStarting: Boolean = false,
    val ssid: String = "",
    val passphrase: String = "",
    val qrPayload: String = "",
    val errorMessage: String? = null
)
