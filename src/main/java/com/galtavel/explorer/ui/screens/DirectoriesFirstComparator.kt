/*
 * Puts directories ahead of other file items; two items of the same kind compare equal.
 */
package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.FileItem

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders directories before regular files.
class DirectoriesFirstComparator<T> : Comparator<T> {
    override fun compare(
        first: T,
        second: T,
    ): Int {
        val firstItem = first as FileItem
        val secondItem = second as FileItem
        // Swapped arguments put true first: directory versus file gives compareValues(false,
        // true), negative.
        return compareValues(secondItem.isDirectory, firstItem.isDirectory)
    }
}
