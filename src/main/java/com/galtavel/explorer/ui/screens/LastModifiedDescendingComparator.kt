/*
 * Uses the wrapped comparator, then on a tie orders file items by lastModified, newest first.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

import java.util.Comparator

import kotlin.comparisons.compareValues

// Breaks ties of the given comparator by newest modification time first.
class LastModifiedDescendingComparator<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {
    override fun compare(
        first: T,
        second: T,
    ): Int {
        val cmp = thenByDescending.compare(first, second)
        if (cmp != 0) return cmp
        val firstItem = first as FileItem
        val secondItem = second as FileItem
        // Swapped arguments: first at 100, second at 200 gives compareValues(200, 100), positive,
        // so the newer item leads.
        return compareValues(secondItem.lastModified, firstItem.lastModified)
    }
}
