/*
 * Content-type function that gives null for every item, ignoring its argument.
 */
package com.galtavel.explorer.ui.screens

object NullGridContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
