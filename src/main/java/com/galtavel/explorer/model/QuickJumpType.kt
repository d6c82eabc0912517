package com.galtavel.explorer.model

/**
 * ALL matches no item subclass, and no item defaults to it.
 */
enum class QuickJumpType(val title: String) {
    ALL("All"),
    APPS("Apps"),
    FILES("Files"),
    URLS("Links")
}
