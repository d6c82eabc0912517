package com.galtavel.explorer.ui

/** The bottom bar's tabs; App starts on FILES. */
enum class NavigationTab {
    FILES,
    NOTES,
    SYNC
}
