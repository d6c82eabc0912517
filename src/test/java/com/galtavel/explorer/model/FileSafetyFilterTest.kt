/*
 * Checks the two rules of FileSafetyFilter: which files the listing hides, and which files are
 * refused for deletion. Most paths are made in a temporary folder, and the two rules differ for
 * some names.
 */
package com.galtavel.explorer.model

import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileSafetyFilterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun listingHidesDotFilesSystemNamesExecutablesAndInternalFilesWhateverTheCase() {
        // The last four hidden cases mix upper and lower case on purpose: ".EXE" and ".DB" must be
        // caught like their lower-case forms.
        assertTrue(FileSafetyFilter.shouldHideFromListing(File("/x/.profile")))
        assertTrue(FileSafetyFilter.shouldHideFromListing(File("/x/Thumbs.db")))
        assertTrue(FileSafetyFilter.shouldHideFromListing(File("/x/Setup.EXE")))
        assertTrue(FileSafetyFilter.shouldHideFromListing(File("/x/Notes.DB")))
        assertFalse(FileSafetyFilter.shouldHideFromListing(File("/x/report.pdf")))
        assertFalse(FileSafetyFilter.shouldHideFromListing(File("/x/README")))
    }

    @Test
    fun deletionIsRefusedForMissingRootsProtectedNamesAndPathsAndInternalFiles() {
        val base = tmp.root
        fun make(path: String) = File(base, path).apply { parentFile.mkdirs(); writeText("x") }

        // A file that does not exist counts as protected, as does the root "/".
        assertTrue(FileSafetyFilter.isProtectedFromDeletion(File(base, "missing.txt")))
        assertTrue(FileSafetyFilter.isProtectedFromDeletion(File("/")))
        assertTrue(FileSafetyFilter.isProtectedFromDeletion(File(base, "Android").apply { mkdirs() }))
        // Everything under an Android folder is protected, even a plain text file deep inside it.
        assertTrue(FileSafetyFilter.isProtectedFromDeletion(make("Android/data/com.app/a.txt")))
        assertTrue(FileSafetyFilter.isProtectedFromDeletion(make("settings.cfg")))
        assertTrue(FileSafetyFilter.isProtectedFromDeletion(make(".nomedia")))
        // ".profile" is hidden from listings but still deletable, so the two rules are not the
        // same list.
        assertFalse(FileSafetyFilter.isProtectedFromDeletion(make(".profile")))
        assertFalse(FileSafetyFilter.isProtectedFromDeletion(make("Documents/letter.pdf")))
    }
}
