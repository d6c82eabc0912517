package com.galtavel.explorer.model

/**
 * The constant's name travels as text between devices and is read back with valueOf.
 */
enum class DevicePlatform(val label: String) {
    ANDROID("Android"),
    IOS("iOS"),
    MAC("Mac"),
    WINDOWS("Windows"),
    LINUX("Linux"),
    UNKNOWN("Unknown");

    companion object {
        /** This app runs on Android. */
        fun detectCurrent(): DevicePlatform = ANDROID
    }
}
