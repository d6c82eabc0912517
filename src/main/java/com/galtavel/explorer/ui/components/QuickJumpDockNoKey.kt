/*
 * Key function that returns null for any item it is given.
 */
package com.galtavel.explorer.ui.components

object QuickJumpDockNoKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? { return null }
}
