/*
 * Content-type function that returns null for every item.
 */
package com.galtavel.explorer.ui.components

private object CategoryNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
