package com.galtavel.explorer.model

/**
 * ALL matches no item subclass, and no item defaults to it.
 */
enum class QuickJumpType(val title: String) {
    ALL("All"),
    APPS("Apps"),
    FILES("Files"),
    URLS("Links"),
    /** The dock's Type chip: the file items, whose category is then picked in its dialog. */
    BY_TYPE("Type")
}
