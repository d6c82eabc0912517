package com.galtavel.explorer.ui.screens

/** Default content type for grid items: none. */
internal object FolderBrowserGridNoContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all cells share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
