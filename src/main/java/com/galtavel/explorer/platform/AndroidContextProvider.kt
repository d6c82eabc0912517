package com.galtavel.explorer.platform

import android.content.Context

/**
 * Holds the application context the repositories read. Set once at start, before App() builds
 * the repositories.
 */
object AndroidContextProvider {
    lateinit var context: Context
}
