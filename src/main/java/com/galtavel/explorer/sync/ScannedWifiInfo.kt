package com.galtavel.explorer.sync

/** Result of scanning a Wi-Fi config QR code (WIFI:T:WPA;S:ssid;P:pass;) */
data class ScannedWifiInfo(
    val ssid: String,
    val password: String = "",
    val security: String = ""
)
