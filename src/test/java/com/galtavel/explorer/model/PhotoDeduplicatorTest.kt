package com.galtavel.explorer.model

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PhotoDeduplicatorTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun write(dir: File, name: String, text: String) = File(dir, name).apply { parentFile.mkdirs(); writeText(text) }

    @Test
    fun incomingFileIsUniqueDuplicateByHashOrRenamedOnNameCollision() {
        val target = tmp.newFolder("target")
        val staging = tmp.newFolder("staging")
        val existing = write(target, "notes.txt", "same content")

        val unique = PhotoDeduplicator.resolveDestination(write(staging, "transfer_17_new.txt", "x"), target)
        assertEquals(DeduplicationResult.UniqueFile(File(target, "new.txt")), unique)

        val same = PhotoDeduplicator.resolveDestination(write(staging, "a.tmp", "same content"), target, "notes.txt", "Phone")
        assertEquals(DeduplicationResult.ExactDuplicate(existing), same)

        val other = PhotoDeduplicator.resolveDestination(write(staging, "b.tmp", "other content"), target, "notes.txt", "Phone")
        assertTrue(other is DeduplicationResult.NameCollision)
        val resolved = (other as DeduplicationResult.NameCollision).resolvedFile
        assertEquals(target, resolved.parentFile)
        assertTrue(resolved.name.startsWith("notes_") && resolved.name.endsWith(".txt"))
        assertFalse(resolved.exists())
    }

    @Test
    fun precheckFindsAnExactDuplicateOnlyWhenDigestAndSizeMatch() {
        val target = tmp.newFolder("target")
        val existing = write(target, "clip.mp4", "movie bytes")
        val digest = PhotoMetadata.extract(existing).sha256

        assertEquals(
            DeduplicationResult.ExactDuplicate(existing),
            PhotoDeduplicator.precheckDuplicate(target, "clip.mp4", existing.length(), digest.uppercase(), null, null, null)
        )
        assertNull(PhotoDeduplicator.precheckDuplicate(target, "clip.mp4", existing.length() + 1, digest, null, null, null))
        assertNull(PhotoDeduplicator.precheckDuplicate(target, "clip.mp4", existing.length(), "00ff", null, null, null))
    }
}
