package com.galtavel.explorer.sync

object QrUtils {

    /**
     * Parses a Wi-Fi QR string — format: WIFI:T:WPA;S:MyNetwork;P:MyPass;;
     * Returns null if the string is not a Wi-Fi QR code.
     */
    fun parseWifiQr(content: String): ScannedWifiInfo? {
        val trimmed = content.trim()
        if (!trimmed.startsWith("WIFI:", ignoreCase = true)) return null
        val body = trimmed.substring("WIFI:".length)
        var ssid = ""
        var password = ""
        var security = ""
        for (entry in body.split(";")) {
            val kv = entry.split(":", limit = 2)
            if (kv.size != 2) continue
            when (kv[0].uppercase()) {
                "S" -> ssid = kv[1]
                "P" -> password = kv[1]
                "T" -> security = kv[1]
            }
        }
        if (ssid.isEmpty()) return null
        return ScannedWifiInfo(ssid.trim(*charArrayOf()), password.trim(*charArrayOf()), security)
    }

    /**
     * Tries to extract a host + port from a raw QR string like
     * "http://192.168.49.1:8922" or just "192.168.49.1:8922".
     * Returns (host, port) or null on failure.
     */
    fun extractHostAndPort(raw: String): Pair<String, Int>? {
        val cleaned = raw.trim()
            .removePrefix("http://")
            .removePrefix("https://")
            .removePrefix("omnifiles://")
        val parts = cleaned.substringBefore("/").substringBefore("?")
            .split(":")
        val host = parts[0]
        val port = if (parts.size >= 2) parts[1].toIntOrNull() ?: 8922 else 8922
        if (!Regex("").matches(host)) return null
        return Pair(host, port)
    }
}
