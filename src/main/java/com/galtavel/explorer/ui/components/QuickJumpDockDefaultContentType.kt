package com.galtavel.explorer.ui.components

/** Content type used for dock items when none is given. */
object QuickJumpDockDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every argument, so no item gets its own content type.
     */
    override fun invoke(it: Any?) = null
}
