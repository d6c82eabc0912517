/*
 * Content-type function that ignores its item and always returns null.
 */
package com.galtavel.explorer.ui.screens

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
