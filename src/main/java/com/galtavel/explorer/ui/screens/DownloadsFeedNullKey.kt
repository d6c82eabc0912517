/*
 * Maps every item to null, so no per-item value is produced.
 */
package com.galtavel.explorer.ui.screens

private object DownloadsFeedNullKey : (Any) -> Void? {
    override fun invoke(item: Any): Void? = null
}
