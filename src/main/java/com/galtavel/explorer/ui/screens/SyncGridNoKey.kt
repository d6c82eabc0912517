/*
 * Key function that returns null for every item, supplying no key.
 */
package com.galtavel.explorer.ui.screens

object SyncGridNoKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
