/*
 * Maps a grid index to the key computed for the item at that index.
 */
package com.galtavel.explorer.ui.screens

internal class SyncGridItemKey2(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
