package com.galtavel.explorer.ui.screens

/**
 * Stateless singleton that returns null for any argument.
 */
object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
